package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ralsavo.android.particles.ParticleSystem;
import com.ralsavo.android.particles.modifiers.ScaleModifier;

/**
 * Holds at most one particle system. Each show method stops the previous one first, so only the
 * latest effect keeps emitting.
 */
public class ParticleSystemManager
{
    private Activity mActivity;
    private View mView;
    private int mDrawableId;
    private ParticleSystem mParticleSystem;

    /**
     *  Constructor.
     * @param activity
     * @param view
     */
    public ParticleSystemManager(Activity activity, View view)
    {
        mActivity = activity;
        // The shot effects are emitted from this view.
        mView = view;
    }

    /**
     * What drawable to use for all particle system effects.
     * @param drawableId
     */
    public void setDrawableId(int drawableId)
    {
        // Must be set before any show call. Otherwise the int default of 0 is passed as the
        // drawable id.
        mDrawableId = drawableId;
    }

    /**
     * Show simple shot particle effect from the view.
     */
    public void showSimpleShotParticleEffect()
    {
        // Dispose the previous particle system.
        if (mParticleSystem != null)
        {
            // Stop the previous particle system.
            mParticleSystem.stopEmitting();
            // The reference is dropped after stopping, and the next line always replaces it.
            mParticleSystem = null;
        }

        // Create and configure the new particle system.
        mParticleSystem = new ParticleSystem(mActivity, 100, mDrawableId, 800);
        mParticleSystem.setSpeedRange(0.1f, 0.25f);
        mParticleSystem.addModifier(new ScaleModifier(0f, 1.5f, 0, 1500));

        // One shot the new particle system.
        mParticleSystem.oneShot(mView, 100);
    }

    /**
     * Show advanced shot particle effect from the view.
     */
    public void showAdvancedShotParticleEffect()
    {
        // Dispose the previous particle system.
        if (mParticleSystem != null)
        {
            // Stop the previous particle system.
            mParticleSystem.stopEmitting();
            // Same disposal step as in the other show methods.
            mParticleSystem = null;
        }

        // Create and configure the new particle system.
        mParticleSystem = new ParticleSystem(mActivity, 40, mDrawableId, 4000);
        mParticleSystem.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f);
        mParticleSystem.setAcceleration(0.000003f, 90);
        mParticleSystem.setInitialRotationRange(0, 360);
        mParticleSystem.setRotationSpeed(120);
        mParticleSystem.addModifier(new ScaleModifier(0f, 1.5f, 0, 1500));

        // One shot the new particle system.
        mParticleSystem.oneShot(mView, 40);
    }

    /**
     * Show an emitter at the given location in the screen.
     * @param startX
     * @param startY
     */
    public void showEmitterAtXY(int startX, int startY)
    {
        // Dispose the previous particle system.
        if (mParticleSystem != null)
        {
            // Stop the previous particle system.
            mParticleSystem.stopEmitting();
            mParticleSystem = null;
        }

        // Create and configure the new particle system
        mParticleSystem = new ParticleSystem(mActivity, 20, mDrawableId, 800);
        // Unlike the shot effects, this one emits from the given screen coordinates rather than
        // from a view.
        mParticleSystem.setScaleRange(0.7f, 1.5f);
        mParticleSystem.setSpeedRange(0.05f, 0.1f);
        mParticleSystem.setRotationSpeedRange(90, 180);
        mParticleSystem.setFadeOut(300, new AccelerateInterpolator());

        // Start emitting at the given location.
        mParticleSystem.emit(startX, startY, 8, 1100);
    }
}
