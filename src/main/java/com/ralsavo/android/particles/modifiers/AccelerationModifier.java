package com.ralsavo.android.particles.modifiers;

import com.ralsavo.android.particles.Particle;

public class AccelerationModifier implements ParticleModifier {
        private float mVelocityX;
        private float mVelocityY;

        /**
         * The vector will be parallel to the given angle with the given
         * magnitude
         *
         * @param speed   magnitude of the vector.
         * @param degrees angle of the vector in degrees.
         */
        public AccelerationModifier(final float speed, final float degrees) {
            // Convert the given angle and speed into a vector.
            final double radians = (float) (degrees * Math.PI / 180);
            // Degrees become radians before the split, e.g. speed 2 at 90 degrees gives X about 0
            // and Y 2.
            mVelocityX = (float) (speed * Math.cos(radians));
            mVelocityY = (float) (speed * Math.sin(radians));
        }

        @Override
        public void apply(final Particle p, final long cycle) {
            // the offset grows with the square of the cycle
            p.mCurrentX += mVelocityX * cycle * cycle;
            // The offset is added on every call, so a cycle of 3 moves Y by 2 * 9 = 18 each time.
            p.mCurrentY += mVelocityY * cycle * cycle;
        }
}
