/*
 * Holds integer IDs for dimension resources, grouped by feature: fast scrolling, compat buttons
 * and controls, notification icons, item touch dragging and notification layout. Every field is
 * public, static and final, and all but the three fast-scroll fields get their value in their
 * declaration.
 */
package app.resources;

/** Dimension resource IDs. */
public final class DimenRes {
    // Assigned in the static initializer, so these are not compile-time constants.
    public final static int fastscroll_default_thickness;
    /**
     * Because these fields are not constant variables, code that reads them fetches their values
     * at run time instead of inlining them, and they cannot be used as switch case labels.
     */
    public final static int fastscroll_margin;
    public final static int fastscroll_minimum_range;

    /**
     * The five compat button and control IDs run consecutively from 2131099728 to 2131099732.
     */
    public final static int compat_button_inset_horizontal_material = 2131099728;
    public final static int compat_button_inset_vertical_material = 2131099729;
    public final static int compat_button_padding_horizontal_material = 2131099730;
    public final static int compat_button_padding_vertical_material = 2131099731;
    public final static int compat_control_corner_material = 2131099732;

    public final static int compat_notification_large_icon_max_height = 2131099733;
    public final static int compat_notification_large_icon_max_width = 2131099734;

    /**
     * The three item touch helper IDs are consecutive, 2131099791 to 2131099793.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame = 2131099791;
    public final static int item_touch_helper_swipe_escape_max_velocity = 2131099792;
    public final static int item_touch_helper_swipe_escape_velocity = 2131099793;

    /**
     * The notification IDs run consecutively from 2131099842 to 2131099856.
     */
    public final static int notification_action_icon_size = 2131099842;
    public final static int notification_action_text_size = 2131099843;
    public final static int notification_big_circle_margin = 2131099844;
    public final static int notification_content_margin_start = 2131099845;
    public final static int notification_large_icon_height = 2131099846;
    public final static int notification_large_icon_width = 2131099847;
    public final static int notification_main_column_padding_top = 2131099848;
    public final static int notification_media_narrow_margin = 2131099849;
    public final static int notification_right_icon_size = 2131099850;
    public final static int notification_right_side_padding_top = 2131099851;
    public final static int notification_small_icon_background_padding = 2131099852;
    public final static int notification_small_icon_size_as_large = 2131099853;
    public final static int notification_subtext_size = 2131099854;
    public final static int notification_top_pad = 2131099855;
    public final static int notification_top_pad_large_text = 2131099856;

    static {
        // Java requires each blank static final field to be assigned exactly once, so removing any
        // of these lines stops the class from compiling.
        fastscroll_default_thickness = 2131099781;
        fastscroll_margin = 2131099782;
        fastscroll_minimum_range = 2131099783;
    }
}
