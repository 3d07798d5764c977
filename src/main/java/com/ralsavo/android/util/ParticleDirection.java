package com.ralsavo.android.util;

/**
 * How the particles and flying texts of an award move. Disperse spreads them up and to the right.
 */
public enum ParticleDirection {
	Disperse
}
