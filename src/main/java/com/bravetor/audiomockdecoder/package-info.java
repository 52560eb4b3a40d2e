@NullMarked
package com.bravetor.audiomockdecoder;

import org.jspecify.annotations.NullMarked;
