package app.reveal;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * A view that can be revealed by {@link RevealAnimations}: it keeps the current reveal circle and
 * is told when a reveal starts and ends.
 */
public interface Revealable {

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    void onRevealStart();

    void onRevealEnd();

    /** The reveal circle: its centre and radius in view coordinates. */
    class RevealInfo {
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /** The reveal circle of a {@link Revealable} as an animatable property. */
    class RevealProperty extends Property<Revealable, RevealInfo> {
        public static final Property<Revealable, RevealInfo> REVEAL_INFO = new RevealProperty();

        private RevealProperty() {
            super(RevealInfo.class, "revealInfo");
        }

        @Override
        public RevealInfo get(Revealable object) {
            return object.getRevealInfo();
        }

        @Override
        public void set(Revealable object, RevealInfo value) {
            object.setRevealInfo(value);
        }
    }

    /** Moves the centre and grows the radius linearly between two reveal circles. */
    class RevealEvaluator implements TypeEvaluator<RevealInfo> {
        public static final TypeEvaluator<RevealInfo> INSTANCE = new RevealEvaluator();

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo start, RevealInfo end) {
            return new RevealInfo(
                    start.centerX + fraction * (end.centerX - start.centerX),
                    start.centerY + fraction * (end.centerY - start.centerY),
                    start.radius + fraction * (end.radius - start.radius));
        }
    }
}
