/*
 * Maps a fling to one of four directions using the straight line from its start point to its end
 * point, then acts on the player fragment reached through the GestureHandler subclass.
 */
package app.ui.support;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.player.PlayerFragment;

public abstract class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT;

        public static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // GestureDetector can pass a null start event; such flings are not consumed.
        if ((e1 == null) || (e2 == null)) return false;

        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();

        // Degrees counter-clockwise from rightward in [0, 360), with y negated because screen y
        // grows downward; an upward swipe gives atan2 of π/2, then 90 + 180 + 180 = 450, mod 360 =
        // 90, which is UP.
        double angle = ((Math.atan2(y1 - y2, x2 - x1) + Math.PI) * 180.0 / Math.PI + 180.0) % 360.0;

        Direction direction;
        if (Direction.inRange(angle, 45, 135)) {
            direction = Direction.UP;
        } else if (Direction.inRange(angle, 0, 45) || Direction.inRange(angle, 315, 360)) {
            direction = Direction.RIGHT;
        } else if (Direction.inRange(angle, 225, 315)) {
            direction = Direction.DOWN;
        } else {
            direction = Direction.LEFT;
        }

        // Every cast requires this object to be a PlayerFragment.GestureHandler; any other
        // subclass gets a ClassCastException.
        boolean isTrackSelectionEnabled = ((PlayerFragment.GestureHandler) this).fragment.actionListener != null &&
                ((PlayerFragment.GestureHandler) this).fragment.actionListener.isTrackSelectionEnabled();

        // With track selection on, a fling in any direction just shows the controls.
        if (isTrackSelectionEnabled) {
            ((PlayerFragment.GestureHandler) this).fragment.showControls();
            return true;
        } else if (direction == Direction.UP) {
            if (((PlayerFragment.GestureHandler) this).fragment.playerControlView != null) {
                ((PlayerFragment.GestureHandler) this).fragment.playerControlView.onSwipeUp();
            }
            return true;
        } else if (direction == Direction.DOWN) {
            if (((PlayerFragment.GestureHandler) this).fragment.playerControlView != null) {
                ((PlayerFragment.GestureHandler) this).fragment.playerControlView.onSwipeDown();
            }
            return true;
        }

        // Left and right flings are not consumed.
        return false;
    }
}
