/*
 * Keeps a fixed pool of star actors falling through a box centred on the origin, and applies the
 * app's default shared preferences to them. load reads each preference and compares it with the
 * cached field. Only on a change does it recolour through applyStarTheme, rebuild shape modes, or
 * rotate the scene, usually followed by respawnAllStars. updateProjection turns field of view,
 * camera distance and aspect ratio into the six edge fields and scatters every star inside them.
 * Each frame, update drives the scene's y angle and moves the first numStars stars, sending any
 * that drop below bottomEdge back to topEdge. render sets attribute flags and additive blending,
 * and draw uploads the matrices.
 */
package app.scene;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;

import com.branonor.apps.livewallpaper.starfall.Starfall;

import app.animation.MotionPotion;
import app.render.Renderable;
import app.render.StarActor;

public final class StarfieldRenderer extends Scene {
    /**
     * Loop index used only by updateProjection. Each method below uses its own public counter
     * field rather than a local.
     */
    public int candidateIndex;
    public int speedLoopCounter;
    public int themeLoopCounter;
    public int starsLoopCounter;
    public int resetLoopCounter;
    public int initLoopCounter;
    public int buildLoopCounter;
    public int listLoopCounter;
    public int renderLoopCounter;
    public int respawnLoopCounter;
    /**
     * Bounds of the spawn box, centred on 0 on every axis and recomputed only by updateProjection.
     * update reads leftEdge to backEdge to respawn fallen stars.
     */
    public float leftEdge, rightEdge, topEdge, bottomEdge, frontEdge, backEdge;
    /**
     * accumulatedRotation is the drift angle in degrees, grown or shrunk by driftSpeed every
     * frame. previousCameraX holds the last computed scene y angle, not a camera coordinate.
     */
    public float accumulatedRotation, previousCameraX;

    /**
     * Pool size is fixed at 1000. numStars only limits how many entries draw and update touch.
     */
    public final StarActor[] stars;
    /**
     * Full extents of the spawn box. Each edge is half of these on either side of 0.
     */
    public float viewportHeight, viewportWidth, viewportDepth;
    /**
     * Star count from the Number_Of_Stars preference. It bounds the loops in draw and update but
     * not the loops that walk all of children2.
     */
    public int numStars;
    public boolean goingUp, randomizeStars, rotateCamera, anomalyEnabled;
    /**
     * starTheme and starMode start at -1, which differs from the preference default "0". The first
     * load with default settings therefore runs the theme and mode branches.
     */
    public int starTheme, cameraView, anomalyType, starMode;
    public float driftSpeed;
    /**
     * Set when zoom or view changes. updateProjection does nothing while it is false, and it
     * clears the flag after rescattering.
     */
    public boolean dirtyProjection;

    public StarfieldRenderer() {
        this.viewportHeight=this.viewportWidth=this.viewportDepth = 0;
        starTheme = -1;
        cameraView = 0;
        anomalyEnabled = false;
        randomizeStars = false;
        anomalyType = 0;
        starMode = -1;
        rotateCamera = false;
        driftSpeed = 0.0f;
        dirtyProjection = true;
        camera.position.z = 10.0f;
        // Builds the whole pool up front so later preference changes only reconfigure existing
        // actors and never allocate.
        stars = new StarActor[1000];
        for (initLoopCounter = 0; initLoopCounter < stars.length; initLoopCounter++) {
            StarActor star = new StarActor();

            // Put star in pool array
            stars[initLoopCounter] = star;

            // meshIndex mirrors the actor's slot in the pool.
            star.meshIndex = initLoopCounter;

            star.buildBuffers();
            star.buildBuffers();

            // Initial per-star value, equal to the Fast setting for camera view 0. load overwrites
            // it from Star_Speed.
            star.texCoords.y = -0.005f;
            //MotionPotions
            for (buildLoopCounter = 0; buildLoopCounter < 13; buildLoopCounter++) {
                // For each of the 13 ids, an actor that is not ready gets the id queued and is
                // hidden. A ready actor only logs, when its logging flag is on.
                if (!star.ready) {
                    star.ids.add(buildLoopCounter);
                    star.hidden = true;
                }

                if (star.ready && star.logging) Log.d(star.logTag, star.label + " " +
                        star.meshIndex + " is motionPotionIDsBuilt");
            }

            // The actor is given a reference to this scene's modelMatrix array, not a copy, so
            // every star added here reads the matrix draw rebuilds each frame.
            if (!visible) {
                star.matrix = modelMatrix;
                renderables.add(star);
                readyToBuild = true;
            }

            if (visible && started) Log.d(name, "fools is foolsLocked");
        }
    }

    @Override
    public final void draw() {
        // Attribute arrays are enabled only for locations of 0 or more. GL reports -1 for an
        // attribute the shader does not use, and enabling -1 would be an error.
        GLES20.glUseProgram(program.programHandle);

        if (program.positionLocation >= 0) {
            GLES20.glEnableVertexAttribArray(program.positionLocation);
        }

        if (program.normalLocation >= 0) {
            GLES20.glEnableVertexAttribArray(program.normalLocation);
        }

        if (program.texCoordLocation >= 0) {
            GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        }

        if (program.colorLocation >= 0) {
            GLES20.glEnableVertexAttribArray(program.colorLocation);
        }

        // Build the model matrix
        // rotateM post-multiplies, so the x, y and z rotations act in the object's own frame
        // before the translation.
        Matrix.setIdentityM(modelMatrix, 0);
        // Calls multiply in order, so the final model matrix is T * Rx * Ry * Rz.
        Matrix.translateM(modelMatrix, 0, position.x, position.y, position.z);
        Matrix.rotateM(modelMatrix, 0, rotation.x, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotation.y, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotation.z, 0.0f, 0.0f, 1.0f);
        // modelView = view * model is uploaded first, then mvp = projection * modelView. Both
        // uniforms must be set before the children draw.
        Matrix.multiplyMM(program.modelViewMatrix, 0, program.viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(program.mvMatrixLocation, 1, false, program.modelViewMatrix, 0);
        Matrix.multiplyMM(program.mvpMatrix, 0, program.projectionMatrix, 0, program.modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, program.mvpMatrix, 0);

        // Only the first numStars actors are initialised, so pool entries past that count stay
        // untouched.
        for (listLoopCounter = 0; listLoopCounter < numStars; listLoopCounter++) {
            children2[listLoopCounter].init();
        }
    }

    @Override
    public final void load(Starfall context, int width, int height) {
        // Every preference here is stored as text and parsed. A non-numeric value makes
        // Integer.parseInt or Float.parseFloat throw NumberFormatException out of load.
        numStars = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                (context).getString("Number_Of_Stars", "300"));

        // A change to the anomaly switch recolours every star with the current Star_Theme, because
        // applyStarTheme decides the first star's colour from anomalyEnabled. Every star is then
        // released.
        if (anomalyEnabled != PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("Add_Anomaly", false)) {
            anomalyEnabled = PreferenceManager.getDefaultSharedPreferences(context).
                    getBoolean("Add_Anomaly", false);
            int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                    (context).getString("Star_Theme", "0"));
            applyStarTheme(theme);
            respawnAllStars();
        }

        // A new anomaly type needs the same recolour, since both the anomaly star and theme 8 pick
        // colours 11, 12 or 10 from anomalyType.
        if (anomalyType != Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                context).getString("Anomaly_Type", "0"))) {
            anomalyType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                    context).getString("Anomaly_Type", "0"));
            int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(
                    context).getString("Star_Theme", "0"));
            applyStarTheme(theme);
            respawnAllStars();
        }

        // The value is only cached here and is not read anywhere else in this class.
        if(randomizeStars != PreferenceManager.getDefaultSharedPreferences(
                context).getBoolean("Randomize_Stars", false)) {
            randomizeStars = PreferenceManager.getDefaultSharedPreferences(
                    context).getBoolean("Randomize_Stars", false);
        }

        // applyStarTheme stores the theme itself, so starTheme is not assigned in this branch.
        if(starTheme != Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString("Star_Theme", "0"))) {
            int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                    (context).getString("Star_Theme", "0"));
            applyStarTheme(theme);
          respawnAllStars();
        }

        if(starMode != Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString("Star_Mode", "0"))) {
            starMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                    (context).getString("Star_Mode", "0"));
            // Covers the whole pool, not just numStars. Each actor first gets both shapes
            // unmirrored and shapes[1] set to tex-coord index 9, and then the chosen mode
            // overrides those values.
            for (resetLoopCounter = 0; resetLoopCounter < children2.length; resetLoopCounter++) {

                // Any mode outside 0 to 6 leaves only these three resets applied.
                children2[resetLoopCounter].shapes[0].mirrored = false;
                children2[resetLoopCounter].shapes[1].mirrored = false;
                children2[resetLoopCounter].shapes[1].setTexCoordIndex(9);

                // set star mode
                switch (starMode) {
                    case 0:
                        children2[resetLoopCounter].shapes[0].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[0].setColorIndex(0);
                        children2[resetLoopCounter].shapes[0].mirrored = true;

                        children2[resetLoopCounter].shapes[1].setIndexed(false, false);

                        break;
                    case 1:
                        children2[resetLoopCounter].shapes[0].setIndexed(false, false);
                        children2[resetLoopCounter].shapes[0].setColorIndex(0);

                        children2[resetLoopCounter].shapes[1].setIndexed(false, true);
                        // In modes 1 and 4 the second shape is hidden, so only shapes[0] shows.
                        children2[resetLoopCounter].shapes[1].setVisible(false);
                        children2[resetLoopCounter].shapes[1].mirrored = true;

                        break;
                    case 2:
                        children2[resetLoopCounter].shapes[0].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[0].setColorIndex(0);
                        children2[resetLoopCounter].shapes[0].mirrored = true;

                        children2[resetLoopCounter].shapes[1].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[1].setColorIndex(0);
                        children2[resetLoopCounter].shapes[1].mirrored = true;

                        break;
                    case 3:
                        children2[resetLoopCounter].shapes[0].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[0].setColorIndex(4);
                        children2[resetLoopCounter].shapes[0].mirrored = true;

                        children2[resetLoopCounter].shapes[1].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[1].setColorIndex(4);
                        children2[resetLoopCounter].shapes[1].mirrored = true;

                        break;
                    case 4:
                        children2[resetLoopCounter].shapes[0].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[0].setColorIndex(3);
                        children2[resetLoopCounter].shapes[0].mirrored = true;

                        children2[resetLoopCounter].shapes[1].setIndexed(false, true);
                        children2[resetLoopCounter].shapes[1].setVisible(false);
                        children2[resetLoopCounter].shapes[1].mirrored = true;

                        break;
                    case 5:
                        children2[resetLoopCounter].shapes[0].setIndexed(true, false);
                        // Mode 5 gives each star's first shape colour 0, 1 or 2 at random with
                        // equal odds, while the second shape is always colour 2.
                        switch (random.nextInt(3)) {
                            case 0:children2[resetLoopCounter].shapes[0].setColorIndex(0);break;
                            case 1:children2[resetLoopCounter].shapes[0].setColorIndex(1);break;
                            case 2:children2[resetLoopCounter].shapes[0].setColorIndex(2);break;
                            default:break;
                        }
                        children2[resetLoopCounter].shapes[0].mirrored = true;

                        children2[resetLoopCounter].shapes[1].setIndexed(true, false);
                        children2[resetLoopCounter].shapes[1].setColorIndex(2);
                        children2[resetLoopCounter].shapes[1].mirrored = true;
                        break;
                    case 6:
                        children2[resetLoopCounter].shapes[0].setIndexed(false, false);
                        children2[resetLoopCounter].shapes[1].setIndexed(false, false);
                        break;
                }
            }
            respawnAllStars();
        }

        // Rotate_Camera and Drift_Speed are reapplied on every load without a change check,
        // because they only feed update.
        rotateCamera = PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("Rotate_Camera", false);

        driftSpeed = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).
                getString("Drift_Speed", "0"));

        // The stored z is a float and is compared with the integer form of the preference. The
        // float form is then written. For example, a stored "20" moves the camera to z 20 and
        // rescatters the stars.
        if (camera.position.z
                != Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("Camera_Zoom", "15"))) {
            dirtyProjection = true;
            camera.position.z = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).
                    getString("Camera_Zoom", "15"));
            updateProjection();
        }
        // A view change rotates the whole scene. It also resets each star's own angles so the
        // stars keep their orientation against the camera.
        if (cameraView != Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
                getString("Camera_View", "0"))) {
            dirtyProjection = true;

            cameraView = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).
                    getString("Camera_View", "0"));
            switch (cameraView) {
                case 0:
                    // View 0 keeps rotation.y, because update drives it every frame. It zeroes
                    // only the tilt and roll, here and on every star.
                    rotation.x = 0f;
                    rotation.z = 0f;
                    for (starsLoopCounter = 0; starsLoopCounter < children2.length; starsLoopCounter++) {
                        children2[starsLoopCounter].normals.x = 0.f;
                        children2[starsLoopCounter].normals.z = 0f;
                    }
                    break;
                case 1:
                    rotation.y = 0f;
                    // Views 1 and 2 tilt the scene by -90 and 90 degrees, giving each star the
                    // opposite x tilt. View 1 also spins each star by a random whole degree from 0
                    // to 359.
                    rotation.x = -90f;
                    rotation.z = 0f;
                    for (starsLoopCounter = 0; starsLoopCounter < children2.length; starsLoopCounter++) {
                        children2[starsLoopCounter].normals.y = 0.f;
                        children2[starsLoopCounter].normals.x = 90f;
                        children2[starsLoopCounter].normals.z = random.nextInt(360);
                    }
                    break;
                case 2:
                    rotation.y = 0f;
                    rotation.x = 90f;
                    rotation.z = 0f;
                    for (starsLoopCounter = 0; starsLoopCounter < children2.length; starsLoopCounter++) {
                        children2[starsLoopCounter].normals.y = 0.f;
                        children2[starsLoopCounter].normals.x = -90f;
                        children2[starsLoopCounter].normals.z = 0f;
                    }
                    break;
                default:
                    // nothing
                    break;
            }

            updateProjection();
        }

        // Speeds are written into each actor's texCoords.y as negative numbers. Any value outside
        // -1 to 3 leaves the previous speed unchanged.
        int speed = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                (context).getString("Star_Speed", "2"));
        speedLoopCounter = 0;
        while (speedLoopCounter < children2.length) {
            if (cameraView == 0) {
                switch (speed) {
                    // Random
                    case -1:
                        // Random speed is uniform between the Slow and Fast values: -(0.00125 + r
                        // * 0.00375), where r is in [0, 1). For example, r = 0.5 gives -0.003125.
                        children2[speedLoopCounter].texCoords.y = -(0.00125f + (random.nextFloat() * (0.00500000f - 0.00125f)));
                        break;
                    // Stopped
                    case 0:
                        children2[speedLoopCounter].texCoords.y = 0.00f;
                        break;
                    // Slow
                    case 1:
                        children2[speedLoopCounter].texCoords.y = -0.00125f;
                        break;
                    // Medium
                    case 2:
                        children2[speedLoopCounter].texCoords.y = -0.0025f;
                        break;
                    // Fast
                    case 3:
                        children2[speedLoopCounter].texCoords.y = -0.005f;
                        break;
                    default:
                        break;
                }
            }
            else {
                // For the tilted views every speed is ten times larger than for view 0. For
                // example, Medium becomes -0.025 instead of -0.0025.
                switch (speed) {
                    // Random
                    case -1:
                        children2[speedLoopCounter].texCoords.y = -(0.0125f + (random.nextFloat() * (0.050000f - 0.0125f)));
                        break;
                    // Stopped
                    case 0:
                        children2[speedLoopCounter].texCoords.y = 0.00f;
                        break;
                    // Slow
                    case 1:
                        children2[speedLoopCounter].texCoords.y = -0.0125f;
                        break;
                    // Medium
                    case 2:
                        children2[speedLoopCounter].texCoords.y = -0.025f;
                        break;
                    // Fast
                    case 3:
                        children2[speedLoopCounter].texCoords.y = -0.05f;
                        break;
                    default:
                        break;
                }
            }
            speedLoopCounter++;
        }

        // Setup the viewport before generating any stars
        program.setViewport(width, height);

        // Setup the view matrix
        float[] viewMat = camera.program.viewMatrix;
        // Rebuilds the camera's look-at matrix from its position, target and up vector, so a new
        // zoom z from above takes effect.
        Matrix.setIdentityM(viewMat, 0);
        Matrix.setLookAtM(viewMat, 0,
                camera.position.x, camera.position.y, camera.position.z,
                camera.target.x, camera.target.y, camera.target.z,
                camera.up.x, camera.up.y, camera.up.z);

        // The earlier updateProjection calls may return early while fieldOfView is still 0.
        // dirtyProjection then stays set, and this call after setViewport can do the scatter.
        updateProjection();
    }

    @Override
    public final void render() {
        // Every actor in the pool is marked active, with position, colour and tex-coord attributes
        // on and normals off. Only actor 0 also has textureEnabled switched on here.
        for (renderLoopCounter = 0; renderLoopCounter < children2.length; renderLoopCounter++) {
            children2[renderLoopCounter].active = true;
            if (renderLoopCounter == 0) {
                children2[renderLoopCounter].shapes[0].positionEnabled = true;
                children2[renderLoopCounter].shapes[0].colorEnabled = true;
                children2[renderLoopCounter].shapes[0].normalEnabled = false;
                children2[renderLoopCounter].shapes[0].texCoordEnabled = true;
                children2[renderLoopCounter].shapes[0].textureEnabled = true;

                children2[renderLoopCounter].shapes[1].positionEnabled = true;
                children2[renderLoopCounter].shapes[1].colorEnabled = true;
                children2[renderLoopCounter].shapes[1].normalEnabled = false;
                children2[renderLoopCounter].shapes[1].texCoordEnabled = true;
                children2[renderLoopCounter].shapes[1].textureEnabled = true;
            } else {
                children2[renderLoopCounter].shapes[0].positionEnabled = true;
                children2[renderLoopCounter].shapes[0].colorEnabled = true;
                children2[renderLoopCounter].shapes[0].normalEnabled = false;
                children2[renderLoopCounter].shapes[0].texCoordEnabled = true;

                children2[renderLoopCounter].shapes[1].positionEnabled = true;
                children2[renderLoopCounter].shapes[1].colorEnabled = true;
                children2[renderLoopCounter].shapes[1].normalEnabled = false;
                children2[renderLoopCounter].shapes[1].texCoordEnabled = true;
            }
        }

        // Disable usage of Z-buffer
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Enable blending for additive blending (add light intensities)
        GLES20.glEnable(GLES20.GL_BLEND);
        // With depth testing off, draw order does not matter, and GL_ONE, GL_ONE sums overlapping
        // colours, so crossing stars get brighter and never occlude each other.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

    @Override
    public final void update(long frameDelta) {
        if (rotateCamera) {
            // With camera rotation, the camera x offset adds a proportional angle. For example, if
            // cameraXRange is 2 and currentCameraX is 0.5, the term is 360 / 2 * 0.5 = 90 degrees
            // on top of accumulatedRotation.
            normals.y = accumulatedRotation + ((360f / cameraXRange) * currentCameraX);

            // Direction comes from whether the angle rose or fell since the last frame, and is
            // only tracked when drift is on. An unchanged angle keeps the previous direction.
            if (driftSpeed != 0) {
                if (previousCameraX > normals.y)
                    goingUp = false;

                if (previousCameraX < normals.y)
                    goingUp = true;
                previousCameraX = normals.y;
            }
        }
        else {
            // Without rotation, the angle is just the drift. Direction then follows the camera x
            // moving up or down, with equal values leaving goingUp as it was.
            normals.y = accumulatedRotation;
            if (lastCameraX > currentCameraX)
                goingUp = false;
            if (lastCameraX < currentCameraX)
                goingUp = true;
            lastCameraX = currentCameraX;
        }
        // driftSpeed holds the Drift_Speed preference. It is added or subtracted every frame
        // depending on direction, and a value of 0 leaves accumulatedRotation fixed.
        if (goingUp)
            accumulatedRotation = accumulatedRotation + driftSpeed;
        if (!goingUp)
            accumulatedRotation = accumulatedRotation - driftSpeed;

        // The scene turns by the negative of the computed angle.
        rotation.y = -normals.y;

        for (updateLoopCounter = 0; updateLoopCounter < numStars; updateLoopCounter++) {
            if (cameraView == 0) {
                // In view 0 each star copies the scene angle into its own y and zeroes its
                // colors.z.
                children2[updateLoopCounter].normals.y = normals.y;
                children2[updateLoopCounter].colors.z = 0f;
            }

            children2[updateLoopCounter].update(frameDelta);

            // Stars that fell below the view start again at the top
            if (children2[updateLoopCounter].positions.y < bottomEdge) {
                // The random spread is (right - left + 1) wide, so positions fall in [left, right
                // + 1). For example, edges -5 and 5 give x in [-5, 6).
                children2[updateLoopCounter].positions.x = (random.nextFloat() * (rightEdge - leftEdge + 1)) + leftEdge;
                children2[updateLoopCounter].positions.y = topEdge;
                children2[updateLoopCounter].positions.z = (random.nextFloat() * (frontEdge - backEdge + 1)) + backEdge;
                // The respawned star's roll follows the view: 0 in view 0, and a random whole
                // degree otherwise, as in applyStarTheme.
                if (cameraView == 0) {
                    children2[updateLoopCounter].normals.z = 0f;
                }
                else {
                    children2[updateLoopCounter].normals.z = random.nextInt(360);
                }
                children2[updateLoopCounter].release();
            }
        }
    }

    public final void respawnAllStars() {
        // Releases every actor in the pool, not only the first numStars.
        for (respawnLoopCounter = 0; respawnLoopCounter < children2.length; respawnLoopCounter++) {
            children2[respawnLoopCounter].release();
        }
    }

    /**
     * Stores the theme, then gives each pool actor a colour index and a roll angle. load calls
     * respawnAllStars afterwards.
     */
    public final void applyStarTheme(int theme) {
        starTheme = theme;
        for(themeLoopCounter = 0; themeLoopCounter < children2.length; themeLoopCounter++) {

            // Reset the star's motion potions
            Renderable star = children2[themeLoopCounter];
            // star.motionPotionIndex serves as the loop index, so it ends equal to parts.length.
            // Each part's flags, loopCount and timestamp are zeroed.
            for (star.motionPotionIndex = 0; star.motionPotionIndex < star.parts.length; star.motionPotionIndex++) {
                MotionPotion potion = star.parts[star.motionPotionIndex];
                potion.flags = 0;
                potion.loopCount = 0;
                potion.timestamp = 0L;
            }

            // The first star becomes the anomaly when enabled
            if (themeLoopCounter == 0 && anomalyEnabled) {
                switch (anomalyType) {
                    case 0: children2[themeLoopCounter].setColorIndex(11);break;
                    case 1: children2[themeLoopCounter].setColorIndex(12);break;
                    case 2: children2[themeLoopCounter].setColorIndex(10);break;
                    default:break;
                }
            } else {
                switch (starTheme) {
                    case 0:
                        // Theme 0 cycles colours by slot modulo 10. For example, star 23 gives 3,
                        // which maps to colour 2, while remainders 0, 8 and 9 all use colour 4.
                        switch (themeLoopCounter % 10) {
                            case 1:
                                children2[themeLoopCounter].setColorIndex(6);
                                break;
                            case 2:
                                children2[themeLoopCounter].setColorIndex(0);
                                break;
                            case 3:
                                children2[themeLoopCounter].setColorIndex(2);
                                break;
                            case 4:
                                children2[themeLoopCounter].setColorIndex(3);
                                break;
                            case 5:
                                children2[themeLoopCounter].setColorIndex(4);
                                break;
                            case 6:
                                children2[themeLoopCounter].setColorIndex(5);
                                break;
                            case 7:
                                children2[themeLoopCounter].setColorIndex(1);
                                break;
                            default:
                                children2[themeLoopCounter].setColorIndex(4);
                                break;
                        }
                        break;
                    case 1:
                        children2[themeLoopCounter].setColorIndex(6);
                        break;
                    case 2:
                        children2[themeLoopCounter].setColorIndex(0);
                        break;
                    case 3:
                        children2[themeLoopCounter].setColorIndex(2);
                        break;
                    case 4:
                        children2[themeLoopCounter].setColorIndex(3);
                        break;
                    case 5:
                        children2[themeLoopCounter].setColorIndex(4);
                        break;
                    case 6:
                        children2[themeLoopCounter].setColorIndex(5);
                        break;
                    case 7:
                        children2[themeLoopCounter].setColorIndex(1);
                        break;
                    // Theme 8 paints every star with the anomaly colour for the current
                    // anomalyType.
                    case 8:
                        switch (anomalyType) {
                            case 0:
                                children2[themeLoopCounter].setColorIndex(11);
                                break;
                            case 1:
                                children2[themeLoopCounter].setColorIndex(12);
                                break;
                            case 2:
                                children2[themeLoopCounter].setColorIndex(10);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                        // Random themes pick per star: theme 9 uses 0 to 6, theme 10 uses 0 to 10,
                        // theme 14 uses 4 to 6, theme 15 uses 0 to 1, and theme 16 uses 1 to 5.
                        // Theme 11 and unlisted values leave the colour unchanged.
                        children2[themeLoopCounter].setColorIndex(random.nextInt(7));
                        break;
                    case 10:
                        children2[themeLoopCounter].setColorIndex(random.nextInt(11));
                        break;
                    case 12:
                        children2[themeLoopCounter].setColorIndex(11);
                        break;
                    case 13:
                        children2[themeLoopCounter].setColorIndex(12);
                        break;
                    case 14:
                        children2[themeLoopCounter].setColorIndex(random.nextInt(3)+4);
                        break;
                    case 15:
                        children2[themeLoopCounter].setColorIndex(random.nextInt(2));
                        break;
                    case 16:
                        children2[themeLoopCounter].setColorIndex(random.nextInt(5)+1);
                        break;
                    case 99:
                        children2[themeLoopCounter].setColorIndex(9);
                    default:
                        break;
                }
            }
            if (cameraView == 0) {
                children2[themeLoopCounter].normals.z = 0f;
            }
            else {
                children2[themeLoopCounter].normals.z = random.nextInt(360);
            }
        }
    }

    public final void updateProjection() {
        // Returns without changes unless a zoom or view change set the flag, or while fieldOfView
        // is still 0.
        if (!dirtyProjection || program.fieldOfView == 0) return;

        // Height scales with the camera's distance from the origin. For example, if
        // tan(fieldOfView / 2) is 0.5 and z is 15, then hDist = 0.5 * 2 * 15 * -1 / 10 = -1.5. Its
        // sign is the opposite of the tangent's.
        double hDist = Math.tan(program.fieldOfView / 2.0f) * 2.0 * Math.abs(camera.position.z) * -1.0 / 10.0;

        double wDist = hDist * program.aspectRatio;

        switch (cameraView) {
            case 0:
                // View 0 uses the aspect-scaled width for both width and depth and the height for
                // height, each plus 2. The tilted views use hDist + 2 across and a fixed 100 along
                // the fall direction.
                viewportDepth = viewportWidth = (float) (wDist + 2);
                viewportHeight = (float) (hDist + 2);
                break;
            case 1:
                viewportDepth = viewportWidth = (float) (hDist + 2);
                viewportHeight = 100f;
                break;
            case 2:
                viewportDepth = viewportWidth = (float) (hDist + 2);
                viewportHeight = 100f;
                break;
        }

        // Each edge is half an extent either side of the origin. For example, a height of 4 gives
        // topEdge 2 and bottomEdge -2.
        topEdge = (0f) + viewportHeight/2;
        bottomEdge = (0f) - viewportHeight/2;
        leftEdge = (0f) - viewportWidth/2;
        rightEdge = (0f) + viewportWidth/2;
        frontEdge = (0f) + viewportDepth/2;
        backEdge = (0f) - viewportDepth/2;

        // Every pool actor gets a random position in the new box. This uses the same +1 spread as
        // respawning, so each axis spans from the low edge to one past the high edge.
        for (candidateIndex = 0; candidateIndex < children2.length; candidateIndex++) {
            children2[candidateIndex].positions.x = (random.nextFloat() * (rightEdge - leftEdge + 1)) + leftEdge;
            children2[candidateIndex].positions.y = (random.nextFloat() * (topEdge - bottomEdge + 1)) + bottomEdge;
            children2[candidateIndex].positions.z = (random.nextFloat() * (frontEdge - backEdge + 1)) + backEdge;
        }
        dirtyProjection = false;
    }
}
