package org.priratra.wizardroid;

public final  class R {
    public static final  class id {
        public static final int step_container = 2131689481;
        public static final int horizontal_line = 2131689707;
        public static final int wizard_button_bar = 2131689708;
        public static final int wizard_next_button = 2131689483;
        public static final int wizard_previous_button = 2131689484;
    }
    public static final  class string {
        public static final int action_finish = 2131230772;
        public static final int action_next = 2131230773;
        public static final int action_previous = 2131230774;
    }
    public static final  class layout {
        public static final int wizard = 2130968662;
    }
}
