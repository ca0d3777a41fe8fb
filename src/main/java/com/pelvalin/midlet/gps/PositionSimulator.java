/*
 * Produces a circular test track without GPS hardware. A background Timer thread calls timerEvent
 * about once per second, and each call moves the position one fixed step along the current course,
 * turns the course by 6 degrees and notifies listeners. The constructor takes the start point from
 * the settings and starts the thread; destroy asks the thread to stop. The remaining readings are
 * constants: state AVAILABLE, accuracy 1 and altitude 300.
 */
package com.pelvalin.midlet.gps;

/**Simulated position provider, moves the position once per second while turning the course*/
public class PositionSimulator extends PositionProvider {

    /** Actual simulated position */
    Position4D actualPosition;
    float speed;
    float course;
    private Timer timer;

    public PositionSimulator(Context context) {
        context.getLogger().log("Starting GPS Simulator");
        actualPosition = new Position4D(context.getSettings().getInitial_latitude(), context.getSettings().getInitial_longitude(), 300f);
        //Start simulation
        timer = new Timer(this);
        new Thread(timer).start();
    }

    public void timerEvent(long tick) {
        // The step is 2/3600 degree per tick; sin and cos of (90 - course) split the compass
        // course into north and east parts, so course 0 moves straight north and course 90 moves
        // straight east.
        double step = 2 / 3600.0;

        double latNew = actualPosition.getLatitude() + step * Math.sin( (90 - course)/180f*Math.PI);
        double lonNew = actualPosition.getLongitude() + step * Math.cos((90 - course)/180f*Math.PI);

        Position4D newPosition = new Position4D(latNew, lonNew, 0);
        // The distance covered in one tick, divided by the one-second tick length, is stored as
        // the speed.
        speed = new Double(newPosition.distanceTo(actualPosition) / 1).floatValue();

        actualPosition = newPosition;
        // Turning 6 degrees per tick completes a circle every 60 ticks, and the modulo wraps 354 +
        // 6 back to 0.
        course = (course + 6) % 360;
        // The first tick number is 1, so listeners receive exactly one state change, on the first
        // tick and before that tick's position update.
        if (tick == 1)
            notifyChangeStateToListeners();
        notifyNewLocationToListeners();
    }

    public Position4D getActualPosition() {
        return actualPosition;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    public float getHorizontalAccuracy() {
        return 1f;
    }

    public float getVerticalAccuracy() {
        return 1f;
    }

    public float getAltitude() {
        return 300;
    }

    public String getStateStr() {
        return "AVAILABLE";
    }

    void destroy() {
        timer.setStopRequest();
    }

    /**
     * Runs on its own thread and checks the stop flag only between ticks, so a stop request can
     * still be followed by one more sleep before the loop ends.
     */
    class Timer implements Runnable {
        private PositionSimulator listener;
        private boolean stop_request;
        private long counter;
        private static final long TIME = 1000;

        public Timer(PositionSimulator listener) {
            this.listener = listener;
            stop_request = false;
            counter = 0;
        }

        public void run() {
            while (!stop_request) {
                // The counter is incremented before the callback so the first tick passed on is 1,
                // not 0.
                counter++;
                listener.timerEvent(counter);
                try {
                    Thread.sleep(TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void setStopRequest() {
            stop_request = true;
        }
    }
}
