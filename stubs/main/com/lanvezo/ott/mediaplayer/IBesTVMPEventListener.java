// Stand-in for the player library's event listener interface (outside code, not part of this project).
package com.lanvezo.ott.mediaplayer;

public interface IBesTVMPEventListener {

    void onBesTVMediaPlayerEvent(BesTVMediaPlayerEvent event);

    /**
     * param2 6 is a status event with the status in param3 (0 not ready, 2 buffering, 3 playing
     * with duration and position in param4/param5, 4 paused, 5 stopped, 6 completed, 9 error with
     * errorcode/what/extra in param5/6/7, 10 video size in param4/5, 11 buffering percent in param4).
     */
    class BesTVMediaPlayerEvent {
        private final int param2, param3, param4, param5, param6, param7;

        public BesTVMediaPlayerEvent(int param2, int param3, int param4, int param5, int param6, int param7) {
            this.param2 = param2;
            this.param3 = param3;
            this.param4 = param4;
            this.param5 = param5;
            this.param6 = param6;
            this.param7 = param7;
        }

        public int getParam2() { return param2; }
        public int getParam3() { return param3; }
        public int getParam4() { return param4; }
        public int getParam5() { return param5; }
        public int getParam6() { return param6; }
        public int getParam7() { return param7; }
    }
}
