package fr.sytavio.lifetrack;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2131034176;

    public static int window_background = 2131034215;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_add = 2131165292;

    public static int ic_arrow_back = 2131165293;

    public static int ic_barcode = 2131165294;

    public static int ic_camera = 2131165301;

    public static int ic_check = 2131165302;

    public static int ic_close = 2131165303;

    public static int ic_cloud_off = 2131165304;

    public static int ic_edit = 2131165305;

    public static int ic_expand_less = 2131165306;

    public static int ic_expand_more = 2131165307;

    public static int ic_flash_off = 2131165308;

    public static int ic_flash_on = 2131165309;

    public static int ic_inbox = 2131165310;

    public static int ic_info = 2131165311;

    public static int ic_journal_chevron_left = 2131165312;

    public static int ic_journal_chevron_right = 2131165313;

    public static int ic_journal_delete = 2131165314;

    public static int ic_journal_flame = 2131165315;

    public static int ic_journal_steps = 2131165316;

    public static int ic_keyboard = 2131165317;

    public static int ic_launcher_foreground = 2131165318;

    public static int ic_lock = 2131165319;

    public static int ic_logo_mark = 2131165320;

    public static int ic_nav_activity = 2131165321;

    public static int ic_nav_foods = 2131165322;

    public static int ic_nav_journal = 2131165323;

    public static int ic_nav_scan = 2131165324;

    public static int ic_nav_stats = 2131165325;

    public static int ic_picto_exercice = 2131165326;

    public static int ic_recipe = 2131165327;

    public static int ic_remove = 2131165328;

    public static int ic_restaurant = 2131165329;

    public static int ic_search = 2131165330;

    public static int ic_settings = 2131165331;

    public static int ic_sync = 2131165332;

    public static int ic_warning = 2131165333;

    public static int picto_bench_press = 2131165347;

    public static int picto_bike = 2131165348;

    public static int picto_bird_dog = 2131165349;

    public static int picto_box_squat = 2131165350;

    public static int picto_breathing = 2131165351;

    public static int picto_calf_raise = 2131165352;

    public static int picto_crunch = 2131165353;

    public static int picto_curl = 2131165354;

    public static int picto_dead_bug = 2131165355;

    public static int picto_dip = 2131165356;

    public static int picto_exercice = 2131165357;

    public static int picto_goblet_squat = 2131165358;

    public static int picto_hip_thrust = 2131165359;

    public static int picto_jump_rope = 2131165360;

    public static int picto_kettlebell_swing = 2131165361;

    public static int picto_lat_pulldown = 2131165362;

    public static int picto_lateral_raise = 2131165363;

    public static int picto_leg_press = 2131165364;

    public static int picto_lunge = 2131165365;

    public static int picto_mountain_climber = 2131165366;

    public static int picto_overhead_press = 2131165367;

    public static int picto_plank = 2131165368;

    public static int picto_psoas_stretch = 2131165369;

    public static int picto_pullup = 2131165370;

    public static int picto_pushup = 2131165371;

    public static int picto_romanian_deadlift = 2131165372;

    public static int picto_row = 2131165373;

    public static int picto_side_plank = 2131165374;

    public static int picto_squat = 2131165375;

    public static int picto_superman = 2131165376;

    public static int picto_treadmill = 2131165377;

    public static int picto_triceps_extension = 2131165378;

    public static int picto_walk = 2131165379;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;
  }

  public static final class plurals {
    private plurals() {}

    public static int calibration_observations_count = 2131558400;

    public static int duration_days = 2131558401;

    public static int duration_hours = 2131558402;

    public static int food_pending = 2131558403;

    public static int foods_custom_delete_still_used = 2131558404;

    public static int foods_results_count = 2131558405;

    public static int interval_hours = 2131558406;

    public static int interval_minutes = 2131558407;

    public static int journal_meal_items = 2131558408;

    public static int nutriscore_beverages_excluded = 2131558409;

    public static int nutriscore_coverage_entries = 2131558410;

    public static int recipes_detail_own_values = 2131558411;

    public static int recipes_sharing_remove_granted = 2131558412;

    public static int relative_days = 2131558413;

    public static int relative_hours = 2131558414;

    public static int relative_minutes = 2131558415;

    public static int status_pending_count = 2131558416;

    public static int status_rejected = 2131558417;

    public static int steps_goal_observed_reached = 2131558418;

    public static int steps_goal_observed_tracked = 2131558419;

    public static int training_equipment_levels_count = 2131558420;

    public static int training_equipment_loads_count = 2131558421;

    public static int training_history_unplanned_days = 2131558422;

    public static int training_live_conflict_sets = 2131558423;

    public static int training_live_item_remaining = 2131558424;

    public static int training_live_report_created = 2131558425;

    public static int training_live_report_unlinked = 2131558426;

    public static int training_live_report_updated = 2131558427;

    public static int training_live_sets_posted = 2131558428;

    public static int training_live_startable_items = 2131558429;

    public static int training_planning_program_sessions = 2131558430;

    public static int training_planning_weekly_sessions = 2131558431;

    public static int training_program_per_week = 2131558432;

    public static int training_program_phase_sets = 2131558433;

    public static int training_program_phase_weeks = 2131558434;

    public static int training_replay_created = 2131558435;

    public static int training_session_items = 2131558436;

    public static int training_target_reps = 2131558437;

    public static int training_target_sets = 2131558438;

    public static int training_upcoming_items = 2131558439;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131623936;
  }

  public static final class string {
    private string() {}

    public static int action_navigate_up = 2131689499;

    public static int action_open_settings = 2131689500;

    public static int activity_active_kcal = 2131689501;

    public static int activity_active_minutes = 2131689502;

    public static int activity_cancel = 2131689503;

    public static int activity_distance = 2131689504;

    public static int activity_duration_hours_minutes = 2131689505;

    public static int activity_duration_minutes = 2131689506;

    public static int activity_energy_active_line = 2131689507;

    public static int activity_energy_aggregate_line = 2131689508;

    public static int activity_energy_bmr = 2131689509;

    public static int activity_energy_notice_close = 2131689510;

    public static int activity_energy_notice_open = 2131689511;

    public static int activity_energy_pending_apk = 2131689512;

    public static int activity_energy_session_bound = 2131689513;

    public static int activity_energy_session_contribution = 2131689514;

    public static int activity_energy_session_manual = 2131689515;

    public static int activity_energy_sessions_hide = 2131689516;

    public static int activity_energy_sessions_show = 2131689517;

    public static int activity_error_title = 2131689518;

    public static int activity_expenditure_title = 2131689519;

    public static int activity_expenditure_unknown = 2131689520;

    public static int activity_expenditure_value = 2131689521;

    public static int activity_reference_expected = 2131689522;

    public static int activity_reference_sentence = 2131689523;

    public static int activity_reference_title = 2131689524;

    public static int activity_steps = 2131689525;

    public static int activity_sync_last_error = 2131689526;

    public static int activity_sync_never_failed = 2131689527;

    public static int activity_sync_not_configured = 2131689528;

    public static int activity_sync_open_settings = 2131689529;

    public static int activity_sync_operational = 2131689530;

    public static int activity_sync_permissions_missing = 2131689531;

    public static int activity_sync_state = 2131689532;

    public static int activity_sync_title = 2131689533;

    public static int activity_today_empty = 2131689534;

    public static int activity_today_title = 2131689535;

    public static int activity_total_kcal = 2131689536;

    public static int activity_total_kcal_help = 2131689537;

    public static int activity_workout_add = 2131689538;

    public static int activity_workout_date = 2131689539;

    public static int activity_workout_delete = 2131689540;

    public static int activity_workout_delete_body = 2131689541;

    public static int activity_workout_delete_confirm = 2131689542;

    public static int activity_workout_deleted = 2131689543;

    public static int activity_workout_detail_close = 2131689544;

    public static int activity_workout_detail_distance = 2131689545;

    public static int activity_workout_detail_edit = 2131689546;

    public static int activity_workout_detail_hr = 2131689547;

    public static int activity_workout_detail_hr_value = 2131689548;

    public static int activity_workout_detail_kcal = 2131689549;

    public static int activity_workout_detail_period = 2131689550;

    public static int activity_workout_detail_source = 2131689551;

    public static int activity_workout_detail_title = 2131689552;

    public static int activity_workout_distance = 2131689553;

    public static int activity_workout_distance_field = 2131689554;

    public static int activity_workout_edit = 2131689555;

    public static int activity_workout_end = 2131689556;

    public static int activity_workout_from_watch = 2131689557;

    public static int activity_workout_hr = 2131689558;

    public static int activity_workout_kcal = 2131689559;

    public static int activity_workout_kcal_derived = 2131689560;

    public static int activity_workout_kcal_field = 2131689561;

    public static int activity_workout_kcal_help = 2131689562;

    public static int activity_workout_label = 2131689563;

    public static int activity_workout_label_hint = 2131689564;

    public static int activity_workout_new = 2131689565;

    public static int activity_workout_note = 2131689566;

    public static int activity_workout_save = 2131689567;

    public static int activity_workout_saved = 2131689568;

    public static int activity_workout_saving = 2131689569;

    public static int activity_workout_separator = 2131689570;

    public static int activity_workout_sport = 2131689571;

    public static int activity_workout_start = 2131689572;

    public static int activity_workout_time_unreadable = 2131689573;

    public static int activity_workout_times_invalid = 2131689574;

    public static int activity_workout_window_active = 2131689575;

    public static int activity_workout_window_unknown = 2131689576;

    public static int activity_workouts_empty_body = 2131689577;

    public static int activity_workouts_empty_title = 2131689578;

    public static int activity_workouts_title = 2131689579;

    public static int app_name = 2131689583;

    public static int calibration_day_effective = 2131689584;

    public static int calibration_day_manual_term = 2131689585;

    public static int calibration_day_residual = 2131689586;

    public static int calibration_day_term_factor = 2131689587;

    public static int calibration_day_title = 2131689588;

    public static int calibration_day_total = 2131689589;

    public static int calibration_day_uncalibrated = 2131689590;

    public static int calibration_day_values = 2131689591;

    public static int calibration_manual_back = 2131689592;

    public static int calibration_manual_body = 2131689593;

    public static int calibration_manual_clear = 2131689594;

    public static int calibration_manual_field = 2131689595;

    public static int calibration_manual_inert = 2131689596;

    public static int calibration_manual_open = 2131689597;

    public static int calibration_manual_scope = 2131689598;

    public static int calibration_manual_state = 2131689599;

    public static int calibration_manual_title = 2131689600;

    public static int calibration_measured_line = 2131689601;

    public static int calibration_none = 2131689602;

    public static int calibration_none_body = 2131689603;

    public static int calibration_observation_changed = 2131689604;

    public static int calibration_observation_drop = 2131689605;

    public static int calibration_observation_drop_body = 2131689606;

    public static int calibration_observation_drop_confirm = 2131689607;

    public static int calibration_observation_drop_title = 2131689608;

    public static int calibration_observation_orphan = 2131689609;

    public static int calibration_observation_readings = 2131689610;

    public static int calibration_observation_retyped = 2131689611;

    public static int calibration_observation_separator = 2131689612;

    public static int calibration_observation_speed = 2131689613;

    public static int calibration_observation_unusable = 2131689614;

    public static int calibration_observations_title = 2131689615;

    public static int calibration_open = 2131689616;

    public static int calibration_percent_down = 2131689617;

    public static int calibration_percent_flat = 2131689618;

    public static int calibration_percent_up = 2131689619;

    public static int calibration_preview = 2131689620;

    public static int calibration_reference_active = 2131689621;

    public static int calibration_reference_alternate = 2131689622;

    public static int calibration_reference_hint = 2131689623;

    public static int calibration_reference_reversible = 2131689624;

    public static int calibration_reference_switch_active = 2131689625;

    public static int calibration_reference_switch_total = 2131689626;

    public static int calibration_reference_switch_undeclared = 2131689627;

    public static int calibration_reference_title = 2131689628;

    public static int calibration_reference_total = 2131689629;

    public static int calibration_reference_undeclared = 2131689630;

    public static int calibration_sheet_candidate_calibrated = 2131689631;

    public static int calibration_sheet_candidate_kcal = 2131689632;

    public static int calibration_sheet_close = 2131689633;

    public static int calibration_sheet_empty = 2131689634;

    public static int calibration_sheet_hint = 2131689635;

    public static int calibration_sheet_hint_rest = 2131689636;

    public static int calibration_sheet_measured = 2131689637;

    public static int calibration_sheet_pick = 2131689638;

    public static int calibration_sheet_reference = 2131689639;

    public static int calibration_sheet_save = 2131689640;

    public static int calibration_sheet_saving = 2131689641;

    public static int calibration_sheet_title = 2131689642;

    public static int calibration_sheet_treadmill = 2131689643;

    public static int calibration_sheet_treadmill_body = 2131689644;

    public static int calibration_title = 2131689645;

    public static int calibration_type_rest = 2131689646;

    public static int calibration_types_others = 2131689647;

    public static int calibration_types_title = 2131689648;

    public static int calibration_workout_observation = 2131689649;

    public static int calibration_workout_title = 2131689650;

    public static int calibration_workout_treadmill = 2131689651;

    public static int calibration_workout_treadmill_body = 2131689652;

    public static int calibration_workout_values = 2131689653;

    public static int calorie_range_cheat_day = 2131689661;

    public static int calorie_range_content_description = 2131689662;

    public static int calorie_range_content_description_no_target = 2131689663;

    public static int calorie_range_gap_over = 2131689664;

    public static int calorie_range_gap_under = 2131689665;

    public static int calorie_range_marker_bmr = 2131689666;

    public static int calorie_range_marker_bmr_unknown = 2131689667;

    public static int calorie_range_marker_maintenance = 2131689668;

    public static int calorie_range_zone_unknown = 2131689669;

    public static int calorie_ring_content_description = 2131689670;

    public static int calorie_ring_content_description_no_goal = 2131689671;

    public static int calorie_ring_content_description_over = 2131689672;

    public static int calorie_ring_over = 2131689673;

    public static int calorie_ring_progress = 2131689674;

    public static int calorie_ring_remaining = 2131689675;

    public static int catchup_cooked = 2131689676;

    public static int catchup_cooked_with_result = 2131689677;

    public static int catchup_current = 2131689678;

    public static int catchup_empty_body = 2131689679;

    public static int catchup_empty_title = 2131689680;

    public static int catchup_entries = 2131689681;

    public static int catchup_error_title = 2131689682;

    public static int catchup_hide_settled = 2131689683;

    public static int catchup_raw = 2131689684;

    public static int catchup_run_cooked = 2131689685;

    public static int catchup_run_raw = 2131689686;

    public static int catchup_run_unnamed = 2131689687;

    public static int catchup_runs_title = 2131689688;

    public static int catchup_settings_body = 2131689689;

    public static int catchup_settings_open = 2131689690;

    public static int catchup_settings_title = 2131689691;

    public static int catchup_show_settled = 2131689692;

    public static int catchup_title = 2131689693;

    public static int catchup_undo = 2131689694;

    public static int catchup_undo_partial = 2131689695;

    public static int common_back = 2131689698;

    public static int common_cancel = 2131689699;

    public static int common_date_clear = 2131689700;

    public static int common_date_confirm = 2131689701;

    public static int config_problem_history = 2131689720;

    public static int config_problem_interval = 2131689721;

    public static int config_problem_key_empty = 2131689722;

    public static int config_problem_key_malformed = 2131689723;

    public static int config_problem_url_cleartext = 2131689724;

    public static int config_problem_url_empty = 2131689725;

    public static int config_problem_url_malformed = 2131689726;

    public static int config_problem_url_scheme = 2131689727;

    public static int cooking_amount = 2131689728;

    public static int cooking_conversion_counted = 2131689729;

    public static int cooking_conversion_line = 2131689730;

    public static int cooking_conversion_no_state = 2131689731;

    public static int cooking_conversion_no_yield = 2131689732;

    public static int cooking_conversion_same_state = 2131689733;

    public static int cooking_conversion_using = 2131689734;

    public static int cooking_declare_cancel = 2131689735;

    public static int cooking_declare_clear = 2131689736;

    public static int cooking_declare_clear_hint = 2131689737;

    public static int cooking_declare_cleared = 2131689738;

    public static int cooking_declare_cooked_g = 2131689739;

    public static int cooking_declare_default_line = 2131689740;

    public static int cooking_declare_default_title = 2131689741;

    public static int cooking_declare_edit = 2131689742;

    public static int cooking_declare_error_both = 2131689743;

    public static int cooking_declare_error_pair = 2131689744;

    public static int cooking_declare_error_positive = 2131689745;

    public static int cooking_declare_error_range = 2131689746;

    public static int cooking_declare_failed = 2131689747;

    public static int cooking_declare_frozen = 2131689748;

    public static int cooking_declare_intro = 2131689749;

    public static int cooking_declare_open = 2131689750;

    public static int cooking_declare_preview = 2131689751;

    public static int cooking_declare_ratio = 2131689752;

    public static int cooking_declare_raw_g = 2131689753;

    public static int cooking_declare_save = 2131689754;

    public static int cooking_declare_saved = 2131689755;

    public static int cooking_declare_shared = 2131689756;

    public static int cooking_declare_state_cooked = 2131689757;

    public static int cooking_declare_state_label = 2131689758;

    public static int cooking_declare_state_raw = 2131689759;

    public static int cooking_declare_state_unset = 2131689760;

    public static int cooking_declare_subtitle = 2131689761;

    public static int cooking_declare_title = 2131689762;

    public static int cooking_declare_use_measure = 2131689763;

    public static int cooking_declare_use_ratio = 2131689764;

    public static int cooking_declare_yield_hint = 2131689765;

    public static int cooking_declare_yield_title = 2131689766;

    public static int cooking_entry_cooked = 2131689767;

    public static int cooking_entry_frozen = 2131689768;

    public static int cooking_entry_raw = 2131689769;

    public static int cooking_entry_title = 2131689770;

    public static int cooking_guess_badge = 2131689771;

    public static int cooking_guess_density_cooked = 2131689772;

    public static int cooking_guess_density_raw = 2131689773;

    public static int cooking_guess_low_confidence = 2131689774;

    public static int cooking_guess_state_cooked = 2131689775;

    public static int cooking_guess_state_raw = 2131689776;

    public static int cooking_guess_supposed = 2131689777;

    public static int cooking_notice = 2131689778;

    public static int cooking_portion_frame = 2131689779;

    public static int cooking_prepared_badge = 2131689780;

    public static int cooking_prepared_explain = 2131689781;

    public static int cooking_prepared_note_title = 2131689782;

    public static int cooking_prepared_portions = 2131689783;

    public static int cooking_sheet_cooked = 2131689784;

    public static int cooking_sheet_line = 2131689785;

    public static int cooking_sheet_prepared = 2131689786;

    public static int cooking_sheet_raw = 2131689787;

    public static int cooking_sheet_unknown = 2131689788;

    public static int cooking_source_declared = 2131689789;

    public static int cooking_source_manufacturer = 2131689790;

    public static int cooking_state_cooked = 2131689791;

    public static int cooking_state_raw = 2131689792;

    public static int cooking_switch_cooked = 2131689793;

    public static int cooking_switch_group = 2131689794;

    public static int cooking_switch_raw = 2131689795;

    public static int cooking_switch_title = 2131689796;

    public static int cooking_switch_unset = 2131689797;

    public static int cooking_switch_unset_hint = 2131689798;

    public static int cooking_yield_source_declared = 2131689799;

    public static int cooking_yield_source_default = 2131689800;

    public static int cooking_yield_source_measured = 2131689801;

    public static int data_group_activity = 2131689802;

    public static int data_group_body = 2131689803;

    public static int data_group_cardio = 2131689804;

    public static int data_group_intake = 2131689805;

    public static int data_group_vitals = 2131689806;

    public static int data_type_active_calories = 2131689807;

    public static int data_type_active_calories_desc = 2131689808;

    public static int data_type_blood_glucose = 2131689809;

    public static int data_type_blood_glucose_desc = 2131689810;

    public static int data_type_blood_pressure = 2131689811;

    public static int data_type_blood_pressure_desc = 2131689812;

    public static int data_type_body_fat = 2131689813;

    public static int data_type_body_fat_desc = 2131689814;

    public static int data_type_body_temperature = 2131689815;

    public static int data_type_body_temperature_desc = 2131689816;

    public static int data_type_bone_mass = 2131689817;

    public static int data_type_bone_mass_desc = 2131689818;

    public static int data_type_distance = 2131689819;

    public static int data_type_distance_desc = 2131689820;

    public static int data_type_elevation = 2131689821;

    public static int data_type_elevation_desc = 2131689822;

    public static int data_type_exercise = 2131689823;

    public static int data_type_exercise_desc = 2131689824;

    public static int data_type_floors = 2131689825;

    public static int data_type_floors_desc = 2131689826;

    public static int data_type_heart_rate = 2131689827;

    public static int data_type_heart_rate_desc = 2131689828;

    public static int data_type_hrv = 2131689829;

    public static int data_type_hrv_desc = 2131689830;

    public static int data_type_hydration = 2131689831;

    public static int data_type_hydration_desc = 2131689832;

    public static int data_type_lean_body_mass = 2131689833;

    public static int data_type_lean_body_mass_desc = 2131689834;

    public static int data_type_nutrition = 2131689835;

    public static int data_type_nutrition_desc = 2131689836;

    public static int data_type_respiratory_rate = 2131689837;

    public static int data_type_respiratory_rate_desc = 2131689838;

    public static int data_type_resting_heart_rate = 2131689839;

    public static int data_type_resting_heart_rate_desc = 2131689840;

    public static int data_type_sleep = 2131689841;

    public static int data_type_sleep_desc = 2131689842;

    public static int data_type_spo2 = 2131689843;

    public static int data_type_spo2_desc = 2131689844;

    public static int data_type_steps = 2131689845;

    public static int data_type_steps_desc = 2131689846;

    public static int data_type_total_calories = 2131689847;

    public static int data_type_total_calories_desc = 2131689848;

    public static int data_type_vo2_max = 2131689849;

    public static int data_type_vo2_max_desc = 2131689850;

    public static int data_type_weight = 2131689851;

    public static int data_type_weight_desc = 2131689852;

    public static int data_types_consent_intro = 2131689853;

    public static int data_types_count = 2131689854;

    public static int data_types_degraded = 2131689855;

    public static int data_types_disable_hint = 2131689856;

    public static int data_types_discarded = 2131689857;

    public static int data_types_intro = 2131689858;

    public static int data_types_revoke_hint = 2131689859;

    public static int data_types_sensitive_badge = 2131689860;

    public static int data_types_sensitive_intro = 2131689861;

    public static int data_types_state_awaiting = 2131689862;

    public static int data_types_state_never = 2131689863;

    public static int data_types_state_off = 2131689864;

    public static int data_types_title = 2131689865;

    public static int date_time_pattern = 2131689866;

    public static int device_keys_cancel = 2131689869;

    public static int device_keys_create = 2131689870;

    public static int device_keys_created = 2131689871;

    public static int device_keys_created_ack = 2131689872;

    public static int device_keys_empty = 2131689873;

    public static int device_keys_hide = 2131689874;

    public static int device_keys_intro = 2131689875;

    public static int device_keys_loading = 2131689876;

    public static int device_keys_login_required = 2131689877;

    public static int device_keys_prefix = 2131689878;

    public static int device_keys_revoke = 2131689879;

    public static int device_keys_revoke_body = 2131689880;

    public static int device_keys_revoke_confirm = 2131689881;

    public static int device_keys_revoke_title = 2131689882;

    public static int device_keys_revoked = 2131689883;

    public static int device_keys_scope_help = 2131689884;

    public static int device_keys_show = 2131689885;

    public static int device_keys_title = 2131689886;

    public static int device_keys_unused = 2131689887;

    public static int discard_basal_unknown = 2131689888;

    public static int discard_consent_off = 2131689889;

    public static int discard_energy_derived = 2131689890;

    public static int discard_no_duration = 2131689891;

    public static int discard_not_a_number = 2131689892;

    public static int discard_out_of_range = 2131689893;

    public static int discard_permission_missing = 2131689894;

    public static int discard_read_truncated = 2131689895;

    public static int error_no_settings_page = 2131689897;

    public static int food_add = 2131689898;

    public static int food_added = 2131689899;

    public static int food_added_detail = 2131689900;

    public static int food_added_offline = 2131689901;

    public static int food_added_offline_detail = 2131689902;

    public static int food_attribution = 2131689903;

    public static int food_camera_allow = 2131689904;

    public static int food_camera_rationale = 2131689905;

    public static int food_camera_refused = 2131689906;

    public static int food_camera_refused_title = 2131689907;

    public static int food_camera_settings = 2131689908;

    public static int food_camera_title = 2131689909;

    public static int food_cancel = 2131689910;

    public static int food_chip_measure_many = 2131689911;

    public static int food_chip_measure_one = 2131689912;

    public static int food_chip_package_half = 2131689913;

    public static int food_chip_package_whole = 2131689914;

    public static int food_chip_round = 2131689915;

    public static int food_chip_serving_many = 2131689916;

    public static int food_chip_serving_one = 2131689917;

    public static int food_chip_usual = 2131689918;

    public static int food_custom_save_failed = 2131689919;

    public static int food_frequents_usual = 2131689920;

    public static int food_image_content_description = 2131689921;

    public static int food_incomplete = 2131689922;

    public static int food_kcal_per_100g = 2131689923;

    public static int food_live_kcal = 2131689924;

    public static int food_log_failed = 2131689925;

    public static int food_log_failed_reason = 2131689926;

    public static int food_manual_bad_check = 2131689927;

    public static int food_manual_label = 2131689928;

    public static int food_manual_submit = 2131689929;

    public static int food_manual_support = 2131689930;

    public static int food_manual_title = 2131689931;

    public static int food_meal_breakfast = 2131689932;

    public static int food_meal_dinner = 2131689933;

    public static int food_meal_label = 2131689934;

    public static int food_meal_lunch = 2131689935;

    public static int food_meal_snack = 2131689936;

    public static int food_quantity_invalid = 2131689937;

    public static int food_quantity_label = 2131689938;

    public static int food_quantity_with_unit = 2131689939;

    public static int food_retry = 2131689940;

    public static int food_scan_barcode = 2131689941;

    public static int food_scan_failed_title = 2131689942;

    public static int food_scan_hint = 2131689943;

    public static int food_scan_manual = 2131689944;

    public static int food_scan_resolving = 2131689945;

    public static int food_scan_torch = 2131689946;

    public static int food_search_clear = 2131689947;

    public static int food_search_empty = 2131689948;

    public static int food_search_failed = 2131689949;

    public static int food_search_results_title = 2131689950;

    public static int food_shortcut_long = 2131689951;

    public static int food_shortcut_short = 2131689952;

    public static int food_unit_g = 2131689953;

    public static int food_unit_ml = 2131689954;

    public static int food_unknown_intro = 2131689955;

    public static int food_unknown_save = 2131689956;

    public static int food_unknown_title = 2131689957;

    public static int foods_added_pending = 2131689958;

    public static int foods_added_pending_detail = 2131689959;

    public static int foods_create_food = 2131689960;

    public static int foods_custom_brand = 2131689961;

    public static int foods_custom_carbs = 2131689962;

    public static int foods_custom_delete = 2131689963;

    public static int foods_custom_delete_anyway = 2131689964;

    public static int foods_custom_delete_body = 2131689965;

    public static int foods_custom_delete_failed = 2131689966;

    public static int foods_custom_delete_title = 2131689967;

    public static int foods_custom_deleted = 2131689968;

    public static int foods_custom_deleted_detached = 2131689969;

    public static int foods_custom_edit = 2131689970;

    public static int foods_custom_edit_action = 2131689971;

    public static int foods_custom_edit_intro = 2131689972;

    public static int foods_custom_edit_title = 2131689973;

    public static int foods_custom_family = 2131689974;

    public static int foods_custom_family_beverage = 2131689975;

    public static int foods_custom_family_fat_oil_nuts = 2131689976;

    public static int foods_custom_family_general = 2131689977;

    public static int foods_custom_fat = 2131689978;

    public static int foods_custom_fiber = 2131689979;

    public static int foods_custom_fvl = 2131689980;

    public static int foods_custom_fvl_help = 2131689981;

    public static int foods_custom_intro = 2131689982;

    public static int foods_custom_kcal = 2131689983;

    public static int foods_custom_more = 2131689984;

    public static int foods_custom_name = 2131689985;

    public static int foods_custom_off_not_editable = 2131689986;

    public static int foods_custom_protein = 2131689987;

    public static int foods_custom_salt = 2131689988;

    public static int foods_custom_sat_fat = 2131689989;

    public static int foods_custom_save_edit = 2131689990;

    public static int foods_custom_serving = 2131689991;

    public static int foods_custom_sugar = 2131689992;

    public static int foods_custom_sweeteners = 2131689993;

    public static int foods_custom_title = 2131689994;

    public static int foods_custom_unit = 2131689995;

    public static int foods_custom_unit_gram = 2131689996;

    public static int foods_custom_unit_millilitre = 2131689997;

    public static int foods_custom_update_failed = 2131689998;

    public static int foods_custom_updated = 2131689999;

    public static int foods_frequents_empty_body = 2131690000;

    public static int foods_frequents_empty_title = 2131690001;

    public static int foods_kind_foods = 2131690002;

    public static int foods_kind_recipes = 2131690003;

    public static int foods_label_camera_rationale = 2131690004;

    public static int foods_label_camera_refused = 2131690005;

    public static int foods_label_camera_title = 2131690006;

    public static int foods_label_capture = 2131690007;

    public static int foods_label_capture_hint = 2131690008;

    public static int foods_label_close = 2131690009;

    public static int foods_label_column_body = 2131690010;

    public static int foods_label_column_choice = 2131690011;

    public static int foods_label_column_generic = 2131690012;

    public static int foods_label_column_per_100_g = 2131690013;

    public static int foods_label_column_per_100_ml = 2131690014;

    public static int foods_label_column_serving = 2131690015;

    public static int foods_label_column_serving_amount = 2131690016;

    public static int foods_label_column_title = 2131690017;

    public static int foods_label_energy_converted = 2131690018;

    public static int foods_label_failed_camera = 2131690019;

    public static int foods_label_failed_nothing = 2131690020;

    public static int foods_label_failed_title = 2131690021;

    public static int foods_label_hint = 2131690022;

    public static int foods_label_manual = 2131690023;

    public static int foods_label_partial = 2131690024;

    public static int foods_label_per_serving_only = 2131690025;

    public static int foods_label_photo_description = 2131690026;

    public static int foods_label_privacy = 2131690027;

    public static int foods_label_reading = 2131690028;

    public static int foods_label_recapture = 2131690029;

    public static int foods_label_retry = 2131690030;

    public static int foods_label_shutter = 2131690031;

    public static int foods_macro_unknown = 2131690032;

    public static int foods_no_result_body = 2131690033;

    public static int foods_per_100 = 2131690034;

    public static int foods_portions_label = 2131690035;

    public static int foods_quick_add = 2131690036;

    public static int foods_recents_empty_body = 2131690037;

    public static int foods_recents_empty_title = 2131690038;

    public static int foods_scan_barcode_action = 2131690039;

    public static int foods_scan_card_body = 2131690040;

    public static int foods_scan_card_title = 2131690041;

    public static int foods_scan_close = 2131690042;

    public static int foods_scan_continuous = 2131690043;

    public static int foods_scan_search = 2131690044;

    public static int foods_search_min_chars = 2131690045;

    public static int foods_search_placeholder = 2131690046;

    public static int foods_search_running = 2131690047;

    public static int foods_section_frequents = 2131690048;

    public static int foods_section_recents = 2131690049;

    public static int foods_sheet_image = 2131690050;

    public static int hc_available = 2131690051;

    public static int hc_available_explain = 2131690052;

    public static int hc_not_installed = 2131690053;

    public static int hc_not_installed_explain = 2131690054;

    public static int hc_not_supported = 2131690055;

    public static int hc_not_supported_explain = 2131690056;

    public static int hc_update_required = 2131690057;

    public static int hc_update_required_explain = 2131690058;

    public static int health_duration_hours_minutes = 2131690059;

    public static int health_duration_minutes = 2131690060;

    public static int health_heart_avg = 2131690061;

    public static int health_heart_empty_consent = 2131690062;

    public static int health_heart_empty_data = 2131690063;

    public static int health_heart_empty_permission = 2131690064;

    public static int health_heart_empty_title = 2131690065;

    public static int health_heart_max = 2131690066;

    public static int health_heart_min = 2131690067;

    public static int health_heart_resting = 2131690068;

    public static int health_heart_resting_estimated = 2131690069;

    public static int health_heart_resting_measured = 2131690070;

    public static int health_heart_title = 2131690071;

    public static int health_local_only = 2131690072;

    public static int health_period_30 = 2131690073;

    public static int health_period_365 = 2131690074;

    public static int health_period_90 = 2131690075;

    public static int health_sleep_asleep = 2131690076;

    public static int health_sleep_duration = 2131690077;

    public static int health_sleep_empty_consent = 2131690078;

    public static int health_sleep_empty_data = 2131690079;

    public static int health_sleep_empty_permission = 2131690080;

    public static int health_sleep_empty_title = 2131690081;

    public static int health_sleep_last_night = 2131690082;

    public static int health_sleep_no_stages = 2131690083;

    public static int health_sleep_stage_awake = 2131690084;

    public static int health_sleep_stage_deep = 2131690085;

    public static int health_sleep_stage_light = 2131690086;

    public static int health_sleep_stage_rem = 2131690087;

    public static int health_sleep_title = 2131690088;

    public static int health_unit_bpm = 2131690089;

    public static int heart_rate_average = 2131690090;

    public static int heart_rate_axis_note = 2131690091;

    public static int heart_rate_change = 2131690092;

    public static int heart_rate_chart_description = 2131690093;

    public static int heart_rate_chart_subtitle = 2131690094;

    public static int heart_rate_chart_title = 2131690095;

    public static int heart_rate_empty = 2131690096;

    public static int heart_rate_latest = 2131690097;

    public static int heart_rate_latest_on = 2131690098;

    public static int heart_rate_legend_ma7 = 2131690099;

    public static int heart_rate_legend_raw = 2131690100;

    public static int heart_rate_open = 2131690101;

    public static int heart_rate_screen_title = 2131690102;

    public static int heart_rate_span = 2131690103;

    public static int heart_rate_span_value = 2131690104;

    public static int heart_rate_unit = 2131690105;

    public static int journal_activity_burned = 2131690108;

    public static int journal_activity_distance = 2131690109;

    public static int journal_activity_none = 2131690110;

    public static int journal_activity_none_past = 2131690111;

    public static int journal_activity_readonly = 2131690112;

    public static int journal_activity_steps = 2131690113;

    public static int journal_activity_title = 2131690114;

    public static int journal_add_food = 2131690115;

    public static int journal_cheat_day_failed = 2131690116;

    public static int journal_cheat_day_free = 2131690117;

    public static int journal_cheat_day_from_schedule = 2131690118;

    public static int journal_cheat_day_generic = 2131690119;

    public static int journal_cheat_day_maintenance = 2131690120;

    public static int journal_cheat_day_mark = 2131690121;

    public static int journal_cheat_day_marked = 2131690122;

    public static int journal_cheat_day_plus = 2131690123;

    public static int journal_cheat_day_remove = 2131690124;

    public static int journal_cheat_day_removed = 2131690125;

    public static int journal_cheat_day_title = 2131690126;

    public static int journal_distance_km = 2131690127;

    public static int journal_duration_hours = 2131690128;

    public static int journal_duration_minutes = 2131690129;

    public static int journal_empty_action = 2131690130;

    public static int journal_empty_description = 2131690131;

    public static int journal_empty_title = 2131690132;

    public static int journal_entry_delete = 2131690133;

    public static int journal_entry_delete_failed = 2131690134;

    public static int journal_entry_deleted = 2131690135;

    public static int journal_entry_moved = 2131690136;

    public static int journal_entry_restored = 2131690137;

    public static int journal_entry_supporting = 2131690138;

    public static int journal_entry_supporting_label = 2131690139;

    public static int journal_entry_update_failed = 2131690140;

    public static int journal_entry_updated = 2131690141;

    public static int journal_error_title = 2131690142;

    public static int journal_frequent_content_description = 2131690143;

    public static int journal_frequent_supporting = 2131690144;

    public static int journal_frequents_empty = 2131690145;

    public static int journal_frequents_subtitle = 2131690146;

    public static int journal_frequents_title = 2131690147;

    public static int journal_loading = 2131690148;

    public static int journal_log_failed = 2131690149;

    public static int journal_log_undone = 2131690150;

    public static int journal_logged = 2131690151;

    public static int journal_logged_offline = 2131690152;

    public static int journal_macro_energy = 2131690153;

    public static int journal_macro_sat_fat = 2131690154;

    public static int journal_macro_sodium = 2131690155;

    public static int journal_macro_sugar = 2131690156;

    public static int journal_meal_add = 2131690157;

    public static int journal_meal_breakfast = 2131690158;

    public static int journal_meal_collapse = 2131690159;

    public static int journal_meal_dinner = 2131690160;

    public static int journal_meal_empty = 2131690161;

    public static int journal_meal_expand = 2131690162;

    public static int journal_meal_lunch = 2131690163;

    public static int journal_meal_macro = 2131690164;

    public static int journal_meal_snack = 2131690165;

    public static int journal_meal_subtitle = 2131690166;

    public static int journal_meals_title = 2131690167;

    public static int journal_next_day = 2131690168;

    public static int journal_next_day_blocked = 2131690169;

    public static int journal_no_goal_hint = 2131690170;

    public static int journal_previous_day = 2131690171;

    public static int journal_return_to_today = 2131690172;

    public static int journal_sheet_estimate = 2131690173;

    public static int journal_sheet_macro_grams = 2131690174;

    public static int journal_sheet_macro_invalid = 2131690175;

    public static int journal_sheet_macro_kcal = 2131690176;

    public static int journal_sheet_macro_kcal_required = 2131690177;

    public static int journal_sheet_macro_mg = 2131690178;

    public static int journal_sheet_macro_unknown = 2131690179;

    public static int journal_sheet_macros = 2131690180;

    public static int journal_sheet_macros_pending = 2131690181;

    public static int journal_sheet_meal = 2131690182;

    public static int journal_sheet_portion_amount = 2131690183;

    public static int journal_sheet_quantity = 2131690184;

    public static int journal_sheet_quantity_hint = 2131690185;

    public static int journal_sheet_quantity_invalid = 2131690186;

    public static int journal_sheet_quantity_ok = 2131690187;

    public static int journal_sheet_save = 2131690188;

    public static int journal_sheet_suffix_g = 2131690189;

    public static int journal_sheet_suffix_kcal = 2131690190;

    public static int journal_sheet_suffix_mg = 2131690191;

    public static int journal_sheet_unit = 2131690192;

    public static int journal_sheet_values_food_item = 2131690193;

    public static int journal_sheet_values_free = 2131690194;

    public static int journal_sheet_values_recipe = 2131690195;

    public static int journal_side_figure_content_description = 2131690196;

    public static int journal_side_figure_unknown_content_description = 2131690197;

    public static int journal_summary_burned = 2131690198;

    public static int journal_summary_remaining = 2131690199;

    public static int journal_summary_target = 2131690200;

    public static int journal_today = 2131690201;

    public static int journal_undo = 2131690202;

    public static int journal_unit_measure = 2131690203;

    public static int journal_unit_measures = 2131690204;

    public static int journal_unit_package = 2131690205;

    public static int journal_unit_packages = 2131690206;

    public static int journal_unit_piece = 2131690207;

    public static int journal_unit_pieces = 2131690208;

    public static int journal_unit_portion = 2131690209;

    public static int journal_unit_portions = 2131690210;

    public static int journal_value_unknown = 2131690211;

    public static int journal_workout_supporting = 2131690212;

    public static int journal_workout_supporting_no_kcal = 2131690213;

    public static int journal_workout_unnamed = 2131690214;

    public static int journal_yesterday = 2131690215;

    public static int layout_activity_heart_rate = 2131690216;

    public static int layout_activity_reliability = 2131690217;

    public static int layout_activity_sleep = 2131690218;

    public static int layout_activity_sync = 2131690219;

    public static int layout_activity_today = 2131690220;

    public static int layout_activity_training = 2131690221;

    public static int layout_activity_workouts = 2131690222;

    public static int layout_block_unknown = 2131690223;

    public static int layout_cancel = 2131690224;

    public static int layout_clear_all = 2131690225;

    public static int layout_clear_all_body = 2131690226;

    public static int layout_clear_all_confirm = 2131690227;

    public static int layout_clear_all_title = 2131690228;

    public static int layout_clear_screen = 2131690229;

    public static int layout_edit_done = 2131690230;

    public static int layout_edit_open = 2131690231;

    public static int layout_journal_activity = 2131690232;

    public static int layout_journal_meals = 2131690233;

    public static int layout_journal_quick = 2131690234;

    public static int layout_journal_summary = 2131690235;

    public static int layout_move_down = 2131690236;

    public static int layout_move_up = 2131690237;

    public static int layout_remove = 2131690238;

    public static int layout_removed_empty = 2131690239;

    public static int layout_removed_section = 2131690240;

    public static int layout_restore = 2131690241;

    public static int layout_screen_empty = 2131690242;

    public static int layout_screen_hint = 2131690243;

    public static int layout_screen_section = 2131690244;

    public static int layout_tabs_hint = 2131690245;

    public static int layout_tabs_section = 2131690246;

    public static int log_empty = 2131690247;

    public static int log_queued = 2131690248;

    public static int log_success_counts = 2131690249;

    public static int log_title = 2131690250;

    public static int log_trigger_suffix = 2131690251;

    public static int login_headline = 2131690252;

    public static int login_server_required = 2131690253;

    public static int login_subtitle = 2131690254;

    public static int logo_content_description = 2131690255;

    public static int macro_bar_content_description = 2131690322;

    public static int macro_bar_value = 2131690323;

    public static int macro_bar_value_no_goal = 2131690324;

    public static int macro_carbs = 2131690325;

    public static int macro_fat = 2131690326;

    public static int macro_fiber = 2131690327;

    public static int macro_protein = 2131690328;

    public static int maintenance_clear_confirm_action = 2131690329;

    public static int maintenance_clear_confirm_body = 2131690330;

    public static int maintenance_clear_confirm_title = 2131690331;

    public static int maintenance_clear_queue = 2131690332;

    public static int maintenance_help = 2131690333;

    public static int maintenance_open_log = 2131690334;

    public static int maintenance_privacy = 2131690335;

    public static int maintenance_title = 2131690336;

    public static int measure_author = 2131690337;

    public static int measure_author_me = 2131690338;

    public static int measure_count_label = 2131690339;

    public static int measure_error_both = 2131690340;

    public static int measure_error_name = 2131690341;

    public static int measure_error_name_long = 2131690342;

    public static int measure_error_nothing = 2131690343;

    public static int measure_error_pair = 2131690344;

    public static int measure_error_positive = 2131690345;

    public static int measure_error_range = 2131690346;

    public static int measure_error_too_many = 2131690347;

    public static int measure_failed = 2131690348;

    public static int measure_frozen = 2131690349;

    public static int measure_intro = 2131690350;

    public static int measure_list_empty = 2131690351;

    public static int measure_list_loading = 2131690352;

    public static int measure_list_title = 2131690353;

    public static int measure_manage = 2131690354;

    public static int measure_measure_hint = 2131690355;

    public static int measure_method = 2131690356;

    public static int measure_name_hint = 2131690357;

    public static int measure_name_label = 2131690358;

    public static int measure_notice = 2131690359;

    public static int measure_open = 2131690360;

    public static int measure_preview = 2131690361;

    public static int measure_preview_unnamed = 2131690362;

    public static int measure_remove = 2131690363;

    public static int measure_remove_failed = 2131690364;

    public static int measure_removed = 2131690365;

    public static int measure_replaced = 2131690366;

    public static int measure_save = 2131690367;

    public static int measure_saved = 2131690368;

    public static int measure_shared = 2131690369;

    public static int measure_subtitle = 2131690370;

    public static int measure_title = 2131690371;

    public static int measure_total_label = 2131690372;

    public static int measure_typed = 2131690373;

    public static int measure_use_measure = 2131690374;

    public static int measure_use_weight = 2131690375;

    public static int measure_weight_label = 2131690376;

    public static int measure_weight_title = 2131690377;

    public static int measurements_cancel = 2131690378;

    public static int measurements_chart_description = 2131690379;

    public static int measurements_chart_empty = 2131690380;

    public static int measurements_chart_title = 2131690381;

    public static int measurements_delete_body = 2131690382;

    public static int measurements_delete_confirm = 2131690383;

    public static int measurements_delete_title = 2131690384;

    public static int measurements_delta_since = 2131690385;

    public static int measurements_entry_delete = 2131690386;

    public static int measurements_entry_edit = 2131690387;

    public static int measurements_field_cm = 2131690388;

    public static int measurements_field_date = 2131690389;

    public static int measurements_field_note = 2131690390;

    public static int measurements_field_time = 2131690391;

    public static int measurements_field_unreadable = 2131690392;

    public static int measurements_history_empty = 2131690393;

    public static int measurements_history_empty_help = 2131690394;

    public static int measurements_history_line = 2131690395;

    public static int measurements_history_title = 2131690396;

    public static int measurements_latest_title = 2131690397;

    public static int measurements_navy_help = 2131690398;

    public static int measurements_navy_value = 2131690399;

    public static int measurements_open = 2131690400;

    public static int measurements_open_help = 2131690401;

    public static int measurements_save = 2131690402;

    public static int measurements_screen_title = 2131690403;

    public static int measurements_sheet_edit = 2131690404;

    public static int measurements_sheet_help = 2131690405;

    public static int measurements_sheet_new = 2131690406;

    public static int measurements_site_biceps_left = 2131690407;

    public static int measurements_site_biceps_right = 2131690408;

    public static int measurements_site_calf_left = 2131690409;

    public static int measurements_site_calf_right = 2131690410;

    public static int measurements_site_chest = 2131690411;

    public static int measurements_site_hips = 2131690412;

    public static int measurements_site_neck = 2131690413;

    public static int measurements_site_thigh_left = 2131690414;

    public static int measurements_site_thigh_right = 2131690415;

    public static int measurements_site_waist = 2131690416;

    public static int measurements_take_action = 2131690417;

    public static int measurements_take_help = 2131690418;

    public static int measurements_take_title = 2131690419;

    public static int measurements_value_cm = 2131690420;

    public static int mode_full_history = 2131690421;

    public static int mode_incremental = 2131690422;

    public static int nav_activity = 2131690423;

    public static int nav_foods = 2131690424;

    public static int nav_journal = 2131690425;

    public static int nav_scan = 2131690426;

    public static int nav_stats = 2131690427;

    public static int nutriscore_assumptions_title = 2131690430;

    public static int nutriscore_beverages_title = 2131690431;

    public static int nutriscore_component_points = 2131690432;

    public static int nutriscore_component_value = 2131690433;

    public static int nutriscore_component_value_unknown = 2131690434;

    public static int nutriscore_coverage_mass = 2131690435;

    public static int nutriscore_coverage_title = 2131690436;

    public static int nutriscore_detail_hide = 2131690437;

    public static int nutriscore_detail_show = 2131690438;

    public static int nutriscore_family = 2131690439;

    public static int nutriscore_limit_family = 2131690440;

    public static int nutriscore_limit_scope = 2131690441;

    public static int nutriscore_meal_title = 2131690442;

    public static int nutriscore_no_grade = 2131690443;

    public static int nutriscore_points_negative = 2131690444;

    public static int nutriscore_points_positive = 2131690445;

    public static int nutriscore_points_total = 2131690446;

    public static int nutriscore_scale_beverage = 2131690447;

    public static int nutriscore_scale_fat_oil_nuts = 2131690448;

    public static int nutriscore_scale_general = 2131690449;

    public static int nutriscore_title = 2131690450;

    public static int nutriscore_version_2023 = 2131690451;

    public static int oem_explain_app_battery_saver = 2131690452;

    public static int oem_explain_autostart = 2131690453;

    public static int oem_explain_battery_optimization = 2131690454;

    public static int oem_explain_health_connect = 2131690455;

    public static int oem_explain_notifications = 2131690456;

    public static int oem_target_app_battery_saver = 2131690457;

    public static int oem_target_autostart = 2131690458;

    public static int oem_target_battery_optimization = 2131690459;

    public static int oem_target_health_connect = 2131690460;

    public static int oem_target_notifications = 2131690461;

    public static int permissions_background_granted = 2131690462;

    public static int permissions_background_missing = 2131690463;

    public static int permissions_background_title = 2131690464;

    public static int permissions_history_conflict = 2131690465;

    public static int permissions_history_granted = 2131690466;

    public static int permissions_history_missing = 2131690467;

    public static int permissions_history_title = 2131690468;

    public static int permissions_install_health_connect = 2131690469;

    public static int permissions_intro = 2131690470;

    public static int permissions_open_health_connect = 2131690471;

    public static int permissions_partial_body = 2131690472;

    public static int permissions_refused_body = 2131690473;

    public static int permissions_refused_settings_hint = 2131690474;

    public static int permissions_request = 2131690475;

    public static int permissions_request_missing = 2131690476;

    public static int permissions_state_granted = 2131690477;

    public static int permissions_state_not_requested = 2131690478;

    public static int permissions_state_partial = 2131690479;

    public static int permissions_state_refused = 2131690480;

    public static int permissions_title = 2131690481;

    public static int permissions_update_health_connect = 2131690482;

    public static int permissions_why = 2131690483;

    public static int phase_failed = 2131690484;

    public static int phase_idle = 2131690485;

    public static int phase_preparing = 2131690486;

    public static int phase_reading = 2131690487;

    public static int phase_uploading = 2131690488;

    public static int physio_cancel = 2131690489;

    public static int physio_child_birthdate = 2131690490;

    public static int physio_child_months = 2131690491;

    public static int physio_corridor_band = 2131690492;

    public static int physio_corridor_gain = 2131690493;

    public static int physio_corridor_title = 2131690494;

    public static int physio_corridor_weekly = 2131690495;

    public static int physio_date_hint = 2131690496;

    public static int physio_deficit_suspended = 2131690497;

    public static int physio_due_date = 2131690498;

    public static int physio_end = 2131690499;

    public static int physio_expressed_milk = 2131690500;

    public static int physio_expressed_milk_help = 2131690501;

    public static int physio_feeding_exclusive = 2131690502;

    public static int physio_feeding_help = 2131690503;

    public static int physio_feeding_mode = 2131690504;

    public static int physio_feeding_partial = 2131690505;

    public static int physio_feeding_weaning = 2131690506;

    public static int physio_goal_suspended = 2131690507;

    public static int physio_intro = 2131690508;

    public static int physio_last_period = 2131690509;

    public static int physio_none = 2131690510;

    public static int physio_pregnancy_help = 2131690511;

    public static int physio_save = 2131690512;

    public static int physio_start = 2131690513;

    public static int physio_state_breastfeeding = 2131690514;

    public static int physio_state_pregnancy = 2131690515;

    public static int physio_supplement = 2131690516;

    public static int physio_supplement_none = 2131690517;

    public static int physio_supplement_protein = 2131690518;

    public static int physio_title = 2131690519;

    public static int physio_weeks = 2131690520;

    public static int placeholder_description = 2131690521;

    public static int privacy_background = 2131690522;

    public static int privacy_collected = 2131690523;

    public static int privacy_control = 2131690524;

    public static int privacy_destination = 2131690525;

    public static int privacy_intro = 2131690526;

    public static int privacy_section_background = 2131690527;

    public static int privacy_section_collected = 2131690528;

    public static int privacy_section_control = 2131690529;

    public static int privacy_section_destination = 2131690530;

    public static int privacy_section_storage = 2131690531;

    public static int privacy_storage = 2131690532;

    public static int privacy_subtitle = 2131690533;

    public static int privacy_title = 2131690534;

    public static int quantity_decrease_by = 2131690535;

    public static int quantity_edit = 2131690536;

    public static int quantity_increase_by = 2131690537;

    public static int quantity_value = 2131690538;

    public static int queue_cleared = 2131690539;

    public static int recipes_access_body = 2131690542;

    public static int recipes_batch_alternative = 2131690543;

    public static int recipes_batch_gain = 2131690544;

    public static int recipes_batch_keep = 2131690545;

    public static int recipes_batch_ratio = 2131690546;

    public static int recipes_batch_sentence = 2131690547;

    public static int recipes_batch_sentence_approx = 2131690548;

    public static int recipes_batch_title = 2131690549;

    public static int recipes_batch_use = 2131690550;

    public static int recipes_card_author = 2131690551;

    public static int recipes_card_kcal = 2131690552;

    public static int recipes_card_kcal_unknown = 2131690553;

    public static int recipes_card_never_used = 2131690554;

    public static int recipes_card_uses = 2131690555;

    public static int recipes_copied = 2131690556;

    public static int recipes_delete_blocked_title = 2131690557;

    public static int recipes_delete_body = 2131690558;

    public static int recipes_delete_cancel = 2131690559;

    public static int recipes_delete_close = 2131690560;

    public static int recipes_delete_confirm = 2131690561;

    public static int recipes_delete_detach = 2131690562;

    public static int recipes_deleted = 2131690563;

    public static int recipes_detail_copied_from = 2131690564;

    public static int recipes_detail_copy = 2131690565;

    public static int recipes_detail_delete = 2131690566;

    public static int recipes_detail_edit = 2131690567;

    public static int recipes_detail_kcal = 2131690568;

    public static int recipes_detail_macros = 2131690569;

    public static int recipes_detail_my_uses = 2131690570;

    public static int recipes_detail_my_uses_none = 2131690571;

    public static int recipes_detail_partial = 2131690572;

    public static int recipes_detail_readonly = 2131690573;

    public static int recipes_detail_share = 2131690574;

    public static int recipes_detail_totals = 2131690575;

    public static int recipes_detail_use = 2131690576;

    public static int recipes_detail_weight = 2131690577;

    public static int recipes_detail_weight_approx = 2131690578;

    public static int recipes_draft_dropped = 2131690579;

    public static int recipes_editor_add_food = 2131690580;

    public static int recipes_editor_batch = 2131690581;

    public static int recipes_editor_batch_help = 2131690582;

    public static int recipes_editor_close = 2131690583;

    public static int recipes_editor_discard = 2131690584;

    public static int recipes_editor_edit = 2131690585;

    public static int recipes_editor_fvl = 2131690586;

    public static int recipes_editor_fvl_help = 2131690587;

    public static int recipes_editor_ingredients = 2131690588;

    public static int recipes_editor_ingredients_empty = 2131690589;

    public static int recipes_editor_kcal_preview = 2131690590;

    public static int recipes_editor_name = 2131690591;

    public static int recipes_editor_name_hint = 2131690592;

    public static int recipes_editor_new = 2131690593;

    public static int recipes_editor_note = 2131690594;

    public static int recipes_editor_restored = 2131690595;

    public static int recipes_editor_save = 2131690596;

    public static int recipes_editor_saving = 2131690597;

    public static int recipes_editor_scan = 2131690598;

    public static int recipes_editor_weight = 2131690599;

    public static int recipes_editor_weight_approx = 2131690600;

    public static int recipes_empty_body = 2131690601;

    public static int recipes_empty_title = 2131690602;

    public static int recipes_error_title = 2131690603;

    public static int recipes_fvl_declared = 2131690604;

    public static int recipes_fvl_derived = 2131690605;

    public static int recipes_fvl_divergence = 2131690606;

    public static int recipes_fvl_ingredient = 2131690607;

    public static int recipes_fvl_percent = 2131690608;

    public static int recipes_fvl_unknown = 2131690609;

    public static int recipes_gone = 2131690610;

    public static int recipes_ingredient_add = 2131690611;

    public static int recipes_ingredient_added = 2131690612;

    public static int recipes_ingredient_own_values = 2131690613;

    public static int recipes_ingredient_own_values_no_date = 2131690614;

    public static int recipes_ingredient_picker_close = 2131690615;

    public static int recipes_ingredient_picker_title = 2131690616;

    public static int recipes_ingredient_quantity = 2131690617;

    public static int recipes_ingredient_remove = 2131690618;

    public static int recipes_logged = 2131690619;

    public static int recipes_new = 2131690620;

    public static int recipes_open = 2131690621;

    public static int recipes_retry = 2131690622;

    public static int recipes_saved = 2131690623;

    public static int recipes_scope_all = 2131690624;

    public static int recipes_scope_mine = 2131690625;

    public static int recipes_scope_shared = 2131690626;

    public static int recipes_search_all = 2131690627;

    public static int recipes_search_hint = 2131690628;

    public static int recipes_search_products = 2131690629;

    public static int recipes_search_section = 2131690630;

    public static int recipes_section_mine = 2131690631;

    public static int recipes_section_received = 2131690632;

    public static int recipes_share_with = 2131690633;

    public static int recipes_shared_via_always = 2131690634;

    public static int recipes_shared_via_grant = 2131690635;

    public static int recipes_sharing_add_action = 2131690636;

    public static int recipes_sharing_add_back = 2131690637;

    public static int recipes_sharing_add_hint = 2131690638;

    public static int recipes_sharing_add_label = 2131690639;

    public static int recipes_sharing_add_notice = 2131690640;

    public static int recipes_sharing_add_placeholder = 2131690641;

    public static int recipes_sharing_added = 2131690642;

    public static int recipes_sharing_adding = 2131690643;

    public static int recipes_sharing_always = 2131690644;

    public static int recipes_sharing_always_help = 2131690645;

    public static int recipes_sharing_card_body = 2131690646;

    public static int recipes_sharing_empty = 2131690647;

    public static int recipes_sharing_grants = 2131690648;

    public static int recipes_sharing_grants_none = 2131690649;

    public static int recipes_sharing_identifier_hint = 2131690650;

    public static int recipes_sharing_inactive = 2131690651;

    public static int recipes_sharing_independent = 2131690652;

    public static int recipes_sharing_not_found = 2131690653;

    public static int recipes_sharing_not_found_hint = 2131690654;

    public static int recipes_sharing_remove = 2131690655;

    public static int recipes_sharing_remove_anyway = 2131690656;

    public static int recipes_sharing_remove_body = 2131690657;

    public static int recipes_sharing_remove_cancel = 2131690658;

    public static int recipes_sharing_remove_confirm = 2131690659;

    public static int recipes_sharing_remove_title = 2131690660;

    public static int recipes_sharing_removed = 2131690661;

    public static int recipes_sharing_title = 2131690662;

    public static int recipes_title = 2131690663;

    public static int recipes_usage_batch = 2131690664;

    public static int recipes_usage_batch_help = 2131690665;

    public static int recipes_usage_cancel = 2131690666;

    public static int recipes_usage_meal = 2131690667;

    public static int recipes_usage_preview_density = 2131690668;

    public static int recipes_usage_preview_kcal = 2131690669;

    public static int recipes_usage_preview_pending = 2131690670;

    public static int recipes_usage_scale = 2131690671;

    public static int recipes_usage_scale_custom = 2131690672;

    public static int recipes_usage_scale_custom_label = 2131690673;

    public static int recipes_usage_served = 2131690674;

    public static int recipes_usage_served_exceeds = 2131690675;

    public static int recipes_usage_submit = 2131690676;

    public static int recipes_usage_submitting = 2131690677;

    public static int recipes_usage_title = 2131690678;

    public static int recipes_visibility_instance = 2131690679;

    public static int recipes_visibility_private = 2131690680;

    public static int recipes_visibility_received = 2131690681;

    public static int recipes_visibility_shared = 2131690682;

    public static int relative_absolute = 2131690683;

    public static int relative_just_now = 2131690684;

    public static int reliability_body_generic = 2131690685;

    public static int reliability_body_xiaomi = 2131690686;

    public static int reliability_manual_intro = 2131690687;

    public static int reliability_manual_step_autostart = 2131690688;

    public static int reliability_manual_step_battery = 2131690689;

    public static int reliability_manual_step_cleaner = 2131690690;

    public static int reliability_manual_step_recents = 2131690691;

    public static int reliability_manual_title = 2131690692;

    public static int reliability_ok_body = 2131690693;

    public static int reliability_ok_title = 2131690694;

    public static int reliability_open_settings = 2131690695;

    public static int reliability_review_settings = 2131690696;

    public static int reliability_stalled_never = 2131690697;

    public static int reliability_stalled_since = 2131690698;

    public static int reliability_stalled_title = 2131690699;

    public static int reliability_title = 2131690700;

    public static int screen_activity_title = 2131690701;

    public static int screen_foods_title = 2131690702;

    public static int screen_journal_title = 2131690703;

    public static int screen_login_title = 2131690704;

    public static int screen_scan_title = 2131690705;

    public static int screen_settings_title = 2131690706;

    public static int screen_stats_title = 2131690707;

    public static int screen_sync_settings_title = 2131690708;

    public static int server_advanced = 2131690711;

    public static int server_allow_cleartext = 2131690712;

    public static int server_allow_cleartext_help = 2131690713;

    public static int server_cleartext_warning = 2131690714;

    public static int server_forget = 2131690715;

    public static int server_forgotten = 2131690716;

    public static int server_history_help = 2131690717;

    public static int server_history_label = 2131690718;

    public static int server_history_needs_permission = 2131690719;

    public static int server_interval_help = 2131690720;

    public static int server_interval_label = 2131690721;

    public static int server_intro = 2131690722;

    public static int server_key_help = 2131690723;

    public static int server_key_hide = 2131690724;

    public static int server_key_hint = 2131690725;

    public static int server_key_label = 2131690726;

    public static int server_key_paste = 2131690727;

    public static int server_key_paste_empty = 2131690728;

    public static int server_key_show = 2131690729;

    public static int server_save = 2131690730;

    public static int server_save_rejected = 2131690731;

    public static int server_saved = 2131690732;

    public static int server_test = 2131690733;

    public static int server_test_ok = 2131690734;

    public static int server_test_running = 2131690735;

    public static int server_title = 2131690736;

    public static int server_url_help = 2131690737;

    public static int server_url_hint = 2131690738;

    public static int server_url_label = 2131690739;

    public static int server_wifi_only = 2131690740;

    public static int server_wifi_only_help = 2131690741;

    public static int settings_about_no_browser = 2131690742;

    public static int settings_about_odbl = 2131690743;

    public static int settings_about_odbl_link = 2131690744;

    public static int settings_about_privacy = 2131690745;

    public static int settings_about_title = 2131690746;

    public static int settings_about_version = 2131690747;

    public static int settings_account_device_key_only = 2131690748;

    public static int settings_account_logged_in = 2131690749;

    public static int settings_account_logged_out = 2131690750;

    public static int settings_account_login = 2131690751;

    public static int settings_account_logout = 2131690752;

    public static int settings_account_logout_confirm_body = 2131690753;

    public static int settings_account_logout_confirm_title = 2131690754;

    public static int settings_account_title = 2131690755;

    public static int settings_bmr_title = 2131690756;

    public static int settings_cheat_title = 2131690757;

    public static int settings_gauge_clamp = 2131690758;

    public static int settings_gauge_follows_activity = 2131690759;

    public static int settings_gauge_follows_activity_help = 2131690760;

    public static int settings_gauge_help = 2131690761;

    public static int settings_gauge_precision_value = 2131690762;

    public static int settings_gauge_preview = 2131690763;

    public static int settings_gauge_preview_no_target = 2131690764;

    public static int settings_gauge_title = 2131690765;

    public static int settings_goal_budget = 2131690766;

    public static int settings_goal_composition = 2131690767;

    public static int settings_goal_edit = 2131690768;

    public static int settings_goal_missing = 2131690769;

    public static int settings_goal_remaining = 2131690770;

    public static int settings_goal_summary = 2131690771;

    public static int settings_goal_title = 2131690772;

    public static int settings_login_cleartext = 2131690773;

    public static int settings_login_cleartext_help = 2131690774;

    public static int settings_login_email = 2131690775;

    public static int settings_login_explain = 2131690776;

    public static int settings_login_password = 2131690777;

    public static int settings_login_running = 2131690778;

    public static int settings_login_server = 2131690779;

    public static int settings_login_server_help = 2131690780;

    public static int settings_login_submit = 2131690781;

    public static int settings_login_title = 2131690782;

    public static int settings_profile_bmr = 2131690783;

    public static int settings_profile_edit = 2131690784;

    public static int settings_profile_missing = 2131690785;

    public static int settings_profile_summary = 2131690786;

    public static int settings_profile_tdee = 2131690787;

    public static int settings_profile_title = 2131690788;

    public static int settings_profile_weight = 2131690789;

    public static int settings_repair_check = 2131690790;

    public static int settings_repair_clean = 2131690791;

    public static int settings_repair_found = 2131690792;

    public static int settings_repair_help = 2131690793;

    public static int settings_repair_period_month = 2131690794;

    public static int settings_repair_period_quarter = 2131690795;

    public static int settings_repair_period_week = 2131690796;

    public static int settings_repair_period_year = 2131690797;

    public static int settings_repair_report = 2131690798;

    public static int settings_repair_report_errors = 2131690799;

    public static int settings_repair_run = 2131690800;

    public static int settings_repair_suspect = 2131690801;

    public static int settings_repair_suspect_no_kcal = 2131690802;

    public static int settings_repair_title = 2131690803;

    public static int settings_server_current = 2131690804;

    public static int settings_server_help = 2131690805;

    public static int settings_server_none = 2131690806;

    public static int settings_server_title = 2131690807;

    public static int settings_setup_help = 2131690808;

    public static int settings_setup_open = 2131690809;

    public static int settings_sync_description = 2131690810;

    public static int settings_theme_help = 2131690811;

    public static int settings_theme_title = 2131690812;

    public static int setup_account_cleartext = 2131690813;

    public static int setup_account_cleartext_help = 2131690814;

    public static int setup_account_email = 2131690815;

    public static int setup_account_intro = 2131690816;

    public static int setup_account_password = 2131690817;

    public static int setup_account_required = 2131690818;

    public static int setup_account_running = 2131690819;

    public static int setup_account_server = 2131690820;

    public static int setup_account_server_current = 2131690821;

    public static int setup_account_server_toggle = 2131690822;

    public static int setup_account_submit = 2131690823;

    public static int setup_account_title = 2131690824;

    public static int setup_back = 2131690825;

    public static int setup_bmr_fallback = 2131690826;

    public static int setup_bmr_intro = 2131690827;

    public static int setup_bmr_selected = 2131690828;

    public static int setup_bmr_tdee = 2131690829;

    public static int setup_bmr_title = 2131690830;

    public static int setup_bmr_unavailable = 2131690831;

    public static int setup_bmr_value = 2131690832;

    public static int setup_cheat_kcal = 2131690833;

    public static int setup_cheat_kcal_required = 2131690834;

    public static int setup_cheat_mode_free = 2131690835;

    public static int setup_cheat_mode_free_help = 2131690836;

    public static int setup_cheat_mode_maintenance = 2131690837;

    public static int setup_cheat_mode_maintenance_help = 2131690838;

    public static int setup_cheat_mode_plus_kcal = 2131690839;

    public static int setup_cheat_mode_plus_kcal_help = 2131690840;

    public static int setup_cheat_title = 2131690841;

    public static int setup_finish = 2131690842;

    public static int setup_goal_current_weight = 2131690843;

    public static int setup_goal_current_weight_help = 2131690844;

    public static int setup_goal_date = 2131690845;

    public static int setup_goal_date_hint = 2131690846;

    public static int setup_goal_date_unreadable = 2131690847;

    public static int setup_goal_intro = 2131690848;

    public static int setup_goal_mode = 2131690849;

    public static int setup_goal_mode_maintain = 2131690850;

    public static int setup_goal_mode_maintain_help = 2131690851;

    public static int setup_goal_mode_recomposition = 2131690852;

    public static int setup_goal_mode_recomposition_help = 2131690853;

    public static int setup_goal_mode_target_date = 2131690854;

    public static int setup_goal_mode_target_date_help = 2131690855;

    public static int setup_goal_mode_weekly_rate = 2131690856;

    public static int setup_goal_mode_weekly_rate_help = 2131690857;

    public static int setup_goal_rate = 2131690858;

    public static int setup_goal_rate_help = 2131690859;

    public static int setup_goal_record_weigh_in = 2131690860;

    public static int setup_goal_target_weight = 2131690861;

    public static int setup_goal_title = 2131690862;

    public static int setup_later = 2131690863;

    public static int setup_loading = 2131690864;

    public static int setup_next = 2131690865;

    public static int setup_notice_dismiss = 2131690866;

    public static int setup_notice_intro = 2131690867;

    public static int setup_notice_missing_account = 2131690868;

    public static int setup_notice_missing_goal = 2131690869;

    public static int setup_notice_missing_precision = 2131690870;

    public static int setup_notice_missing_profile = 2131690871;

    public static int setup_notice_missing_targets = 2131690872;

    public static int setup_notice_open = 2131690873;

    public static int setup_notice_required = 2131690874;

    public static int setup_notice_title = 2131690875;

    public static int setup_precision_blocked = 2131690876;

    public static int setup_precision_intro = 2131690877;

    public static int setup_precision_preview = 2131690878;

    public static int setup_precision_preview_none = 2131690879;

    public static int setup_precision_title = 2131690880;

    public static int setup_precision_value = 2131690881;

    public static int setup_profile_activity = 2131690882;

    public static int setup_profile_activity_active = 2131690883;

    public static int setup_profile_activity_help = 2131690884;

    public static int setup_profile_activity_light = 2131690885;

    public static int setup_profile_activity_moderate = 2131690886;

    public static int setup_profile_activity_sedentary = 2131690887;

    public static int setup_profile_activity_very_active = 2131690888;

    public static int setup_profile_birthdate = 2131690889;

    public static int setup_profile_birthdate_hint = 2131690890;

    public static int setup_profile_birthdate_unreadable = 2131690891;

    public static int setup_profile_height = 2131690892;

    public static int setup_profile_height_hint = 2131690893;

    public static int setup_profile_height_unreadable = 2131690894;

    public static int setup_profile_intro = 2131690895;

    public static int setup_profile_sex = 2131690896;

    public static int setup_profile_sex_female = 2131690897;

    public static int setup_profile_sex_help = 2131690898;

    public static int setup_profile_sex_male = 2131690899;

    public static int setup_profile_sex_other = 2131690900;

    public static int setup_profile_title = 2131690901;

    public static int setup_saving = 2131690902;

    public static int setup_skip = 2131690903;

    public static int setup_skippable_help = 2131690904;

    public static int setup_step_of = 2131690905;

    public static int setup_targets_calculating = 2131690906;

    public static int setup_targets_intro = 2131690907;

    public static int setup_targets_manual = 2131690908;

    public static int setup_targets_manual_help = 2131690909;

    public static int setup_targets_manual_unreadable = 2131690910;

    public static int setup_targets_suggestion = 2131690911;

    public static int setup_targets_suggestion_none = 2131690912;

    public static int setup_targets_title = 2131690913;

    public static int setup_title = 2131690914;

    public static int shortcut_target_package = 2131690915;

    public static int sleep_avg_asleep = 2131690916;

    public static int sleep_avg_in_bed = 2131690917;

    public static int sleep_chart_description = 2131690918;

    public static int sleep_deep_avg = 2131690919;

    public static int sleep_deep_share = 2131690920;

    public static int sleep_efficiency = 2131690921;

    public static int sleep_empty = 2131690922;

    public static int sleep_nights_subtitle = 2131690923;

    public static int sleep_nights_title = 2131690924;

    public static int sleep_no_stages = 2131690925;

    public static int sleep_open = 2131690926;

    public static int sleep_screen_title = 2131690927;

    public static int sleep_split_subtitle = 2131690928;

    public static int sleep_split_title = 2131690929;

    public static int sleep_stage_awake = 2131690930;

    public static int sleep_stage_deep = 2131690931;

    public static int sleep_stage_light = 2131690932;

    public static int sleep_stage_rem = 2131690933;

    public static int sleep_stage_total = 2131690934;

    public static int sleep_tracked_nights = 2131690935;

    public static int sport_cycling = 2131690937;

    public static int sport_hiit = 2131690938;

    public static int sport_hiking = 2131690939;

    public static int sport_other = 2131690940;

    public static int sport_running = 2131690941;

    public static int sport_strength = 2131690942;

    public static int sport_swimming = 2131690943;

    public static int sport_treadmill_run = 2131690944;

    public static int sport_treadmill_walk = 2131690945;

    public static int sport_walking = 2131690946;

    public static int sport_yoga = 2131690947;

    public static int state_error_title = 2131690949;

    public static int state_retry = 2131690952;

    public static int stats_date_pattern = 2131690953;

    public static int stats_empty_body = 2131690954;

    public static int stats_empty_title = 2131690955;

    public static int stats_health_local_note = 2131690956;

    public static int stats_hide_data = 2131690957;

    public static int stats_kcal_chart_description = 2131690958;

    public static int stats_kcal_empty = 2131690959;

    public static int stats_kcal_in_budget = 2131690960;

    public static int stats_kcal_legend_budget = 2131690961;

    public static int stats_kcal_legend_intake = 2131690962;

    public static int stats_kcal_legend_over = 2131690963;

    public static int stats_kcal_title = 2131690964;

    public static int stats_kcal_tracked = 2131690965;

    public static int stats_kpi_avg_kcal = 2131690966;

    public static int stats_kpi_avg_steps = 2131690967;

    public static int stats_kpi_delta_kg = 2131690968;

    public static int stats_kpi_over_period = 2131690969;

    public static int stats_kpi_sessions = 2131690970;

    public static int stats_kpi_unknown = 2131690971;

    public static int stats_kpi_weight = 2131690972;

    public static int stats_login_action = 2131690973;

    public static int stats_login_body = 2131690974;

    public static int stats_login_title = 2131690975;

    public static int stats_macros_chart_description = 2131690976;

    public static int stats_macros_empty = 2131690977;

    public static int stats_macros_legend_value = 2131690978;

    public static int stats_macros_share = 2131690979;

    public static int stats_macros_title = 2131690980;

    public static int stats_period_30 = 2131690981;

    public static int stats_period_30_long = 2131690982;

    public static int stats_period_7 = 2131690983;

    public static int stats_period_7_long = 2131690984;

    public static int stats_period_90 = 2131690985;

    public static int stats_period_90_long = 2131690986;

    public static int stats_resting_hr_average = 2131690987;

    public static int stats_resting_hr_chart_description = 2131690988;

    public static int stats_resting_hr_empty = 2131690989;

    public static int stats_resting_hr_subtitle = 2131690990;

    public static int stats_resting_hr_title = 2131690991;

    public static int stats_show_data = 2131690992;

    public static int stats_sleep_average = 2131690993;

    public static int stats_sleep_chart_description = 2131690994;

    public static int stats_sleep_empty = 2131690995;

    public static int stats_sleep_subtitle = 2131690996;

    public static int stats_sleep_title = 2131690997;

    public static int stats_weight_chart_description = 2131690998;

    public static int stats_weight_count = 2131690999;

    public static int stats_weight_empty = 2131691000;

    public static int stats_weight_gained = 2131691001;

    public static int stats_weight_legend_goal = 2131691002;

    public static int stats_weight_legend_raw = 2131691003;

    public static int stats_weight_legend_trend = 2131691004;

    public static int stats_weight_lost = 2131691005;

    public static int stats_weight_open_weigh_ins = 2131691006;

    public static int stats_weight_stable = 2131691007;

    public static int stats_weight_target = 2131691008;

    public static int stats_weight_title = 2131691009;

    public static int status_automatic = 2131691010;

    public static int status_automatic_off = 2131691011;

    public static int status_automatic_on = 2131691012;

    public static int status_full_resync = 2131691014;

    public static int status_last_success = 2131691015;

    public static int status_last_success_counts = 2131691016;

    public static int status_never = 2131691017;

    public static int status_nothing_new = 2131691018;

    public static int status_pending = 2131691019;

    public static int status_pending_none = 2131691020;

    public static int status_progress = 2131691021;

    public static int status_sync_blocked = 2131691022;

    public static int status_sync_done = 2131691023;

    public static int status_sync_failed = 2131691024;

    public static int status_sync_now = 2131691025;

    public static int status_syncing = 2131691026;

    public static int status_title = 2131691027;

    public static int steps_goal_bounds = 2131691028;

    public static int steps_goal_card_open = 2131691029;

    public static int steps_goal_card_value = 2131691030;

    public static int steps_goal_close = 2131691031;

    public static int steps_goal_field = 2131691032;

    public static int steps_goal_lens = 2131691033;

    public static int steps_goal_observed_figures = 2131691034;

    public static int steps_goal_observed_none = 2131691035;

    public static int steps_goal_observed_note = 2131691036;

    public static int steps_goal_observed_title = 2131691037;

    public static int steps_goal_observed_window = 2131691038;

    public static int steps_goal_out_of_bounds = 2131691039;

    public static int steps_goal_reset = 2131691040;

    public static int steps_goal_save = 2131691041;

    public static int steps_goal_saving = 2131691042;

    public static int steps_goal_scope = 2131691043;

    public static int steps_goal_title = 2131691044;

    public static int sync_channel_description = 2131691046;

    public static int sync_channel_name = 2131691047;

    public static int sync_failure_cleartext_blocked = 2131691048;

    public static int sync_failure_forbidden = 2131691049;

    public static int sync_failure_health_connect_unavailable = 2131691050;

    public static int sync_failure_network = 2131691051;

    public static int sync_failure_not_configured = 2131691052;

    public static int sync_failure_payload = 2131691053;

    public static int sync_failure_permission_denied = 2131691054;

    public static int sync_failure_rate_limited = 2131691055;

    public static int sync_failure_server = 2131691056;

    public static int sync_failure_unauthorized = 2131691057;

    public static int sync_failure_unknown = 2131691058;

    public static int sync_import_finishing = 2131691059;

    public static int sync_import_preparing = 2131691060;

    public static int sync_import_reading = 2131691061;

    public static int sync_import_title = 2131691062;

    public static int sync_import_uploading = 2131691063;

    public static int sync_remedy_cleartext = 2131691064;

    public static int sync_remedy_forbidden = 2131691065;

    public static int sync_remedy_health_connect = 2131691066;

    public static int sync_remedy_network = 2131691067;

    public static int sync_remedy_not_configured = 2131691068;

    public static int sync_remedy_payload = 2131691069;

    public static int sync_remedy_permission_denied = 2131691070;

    public static int sync_remedy_unauthorized = 2131691071;

    public static int targets_back_to_auto = 2131691073;

    public static int targets_bmr_label = 2131691074;

    public static int targets_calculate = 2131691075;

    public static int targets_calculate_help = 2131691076;

    public static int targets_calculating = 2131691077;

    public static int targets_calories = 2131691078;

    public static int targets_carbs = 2131691079;

    public static int targets_computed_line = 2131691080;

    public static int targets_computed_none = 2131691081;

    public static int targets_discard = 2131691082;

    public static int targets_error_title = 2131691083;

    public static int targets_fat = 2131691084;

    public static int targets_fiber = 2131691085;

    public static int targets_field_hint = 2131691086;

    public static int targets_intro = 2131691087;

    public static int targets_kcal_per_day = 2131691088;

    public static int targets_loading = 2131691089;

    public static int targets_manual_badge = 2131691090;

    public static int targets_manual_content_description = 2131691091;

    public static int targets_manual_spoken = 2131691092;

    public static int targets_mode_auto = 2131691093;

    public static int targets_mode_manual = 2131691094;

    public static int targets_protein = 2131691095;

    public static int targets_save = 2131691096;

    public static int targets_save_failed = 2131691097;

    public static int targets_saved = 2131691098;

    public static int targets_tdee_label = 2131691099;

    public static int targets_title = 2131691100;

    public static int targets_unit_grams = 2131691101;

    public static int targets_unit_kcal = 2131691102;

    public static int targets_value_grams = 2131691103;

    public static int targets_value_kcal = 2131691104;

    public static int targets_value_unknown = 2131691105;

    public static int theme_mode_dark = 2131691107;

    public static int theme_mode_light = 2131691108;

    public static int theme_mode_system = 2131691109;

    public static int training_all_done = 2131691112;

    public static int training_cancel = 2131691113;

    public static int training_card_title = 2131691114;

    public static int training_catalog_archived = 2131691115;

    public static int training_catalog_delete_body = 2131691116;

    public static int training_catalog_delete_confirm = 2131691117;

    public static int training_catalog_empty_body = 2131691118;

    public static int training_catalog_empty_title = 2131691119;

    public static int training_catalog_new = 2131691120;

    public static int training_catalog_section = 2131691121;

    public static int training_check_failed = 2131691122;

    public static int training_check_unavailable = 2131691123;

    public static int training_confirm_delete = 2131691124;

    public static int training_date_mismatch = 2131691125;

    public static int training_deleted = 2131691126;

    public static int training_edit = 2131691127;

    public static int training_equipment_add_level = 2131691128;

    public static int training_equipment_add_plate = 2131691129;

    public static int training_equipment_add_weight = 2131691130;

    public static int training_equipment_archive = 2131691131;

    public static int training_equipment_archive_help = 2131691132;

    public static int training_equipment_archived = 2131691133;

    public static int training_equipment_bar = 2131691134;

    public static int training_equipment_both_forms = 2131691135;

    public static int training_equipment_delete_body = 2131691136;

    public static int training_equipment_delete_confirm = 2131691137;

    public static int training_equipment_editor_edit = 2131691138;

    public static int training_equipment_editor_new = 2131691139;

    public static int training_equipment_editor_title = 2131691140;

    public static int training_equipment_empty_body = 2131691141;

    public static int training_equipment_empty_title = 2131691142;

    public static int training_equipment_exact_apply = 2131691143;

    public static int training_equipment_exact_hint = 2131691144;

    public static int training_equipment_exact_title = 2131691145;

    public static int training_equipment_gone = 2131691146;

    public static int training_equipment_gone_body = 2131691147;

    public static int training_equipment_help_adjustable = 2131691148;

    public static int training_equipment_help_barbell = 2131691149;

    public static int training_equipment_help_bodyweight = 2131691150;

    public static int training_equipment_help_discrete = 2131691151;

    public static int training_equipment_help_levels = 2131691152;

    public static int training_equipment_help_speed = 2131691153;

    public static int training_equipment_incline = 2131691154;

    public static int training_equipment_incline_help = 2131691155;

    public static int training_equipment_intro = 2131691156;

    public static int training_equipment_kg_value = 2131691157;

    public static int training_equipment_kind = 2131691158;

    public static int training_equipment_kind_band = 2131691159;

    public static int training_equipment_kind_barbell = 2131691160;

    public static int training_equipment_kind_bodyweight = 2131691161;

    public static int training_equipment_kind_dumbbell = 2131691162;

    public static int training_equipment_kind_dumbbells = 2131691163;

    public static int training_equipment_kind_kettlebell = 2131691164;

    public static int training_equipment_kind_machine = 2131691165;

    public static int training_equipment_kind_support = 2131691166;

    public static int training_equipment_kind_treadmill = 2131691167;

    public static int training_equipment_level_hint = 2131691168;

    public static int training_equipment_levels = 2131691169;

    public static int training_equipment_levels_empty = 2131691170;

    public static int training_equipment_loads_section = 2131691171;

    public static int training_equipment_max = 2131691172;

    public static int training_equipment_measure_levels = 2131691173;

    public static int training_equipment_measure_load = 2131691174;

    public static int training_equipment_measure_none = 2131691175;

    public static int training_equipment_measure_speed = 2131691176;

    public static int training_equipment_min = 2131691177;

    public static int training_equipment_move_down = 2131691178;

    public static int training_equipment_move_up = 2131691179;

    public static int training_equipment_name = 2131691180;

    public static int training_equipment_name_hint = 2131691181;

    public static int training_equipment_name_required = 2131691182;

    public static int training_equipment_new = 2131691183;

    public static int training_equipment_none_yet = 2131691184;

    public static int training_equipment_none_yet_for = 2131691185;

    public static int training_equipment_notes = 2131691186;

    public static int training_equipment_open = 2131691187;

    public static int training_equipment_or_weights = 2131691188;

    public static int training_equipment_pairs_unit = 2131691189;

    public static int training_equipment_personal = 2131691190;

    public static int training_equipment_plate_line = 2131691191;

    public static int training_equipment_plate_pairs = 2131691192;

    public static int training_equipment_plate_weight = 2131691193;

    public static int training_equipment_plates = 2131691194;

    public static int training_equipment_plates_empty = 2131691195;

    public static int training_equipment_preview = 2131691196;

    public static int training_equipment_preview_descending = 2131691197;

    public static int training_equipment_preview_help = 2131691198;

    public static int training_equipment_preview_incomplete = 2131691199;

    public static int training_equipment_preview_more = 2131691200;

    public static int training_equipment_preview_none = 2131691201;

    public static int training_equipment_preview_too_many = 2131691202;

    public static int training_equipment_range = 2131691203;

    public static int training_equipment_remove = 2131691204;

    public static int training_equipment_save = 2131691205;

    public static int training_equipment_saving = 2131691206;

    public static int training_equipment_server_levels = 2131691207;

    public static int training_equipment_server_loads = 2131691208;

    public static int training_equipment_server_speeds = 2131691209;

    public static int training_equipment_speed_max = 2131691210;

    public static int training_equipment_speed_min = 2131691211;

    public static int training_equipment_speed_range = 2131691212;

    public static int training_equipment_speed_step = 2131691213;

    public static int training_equipment_step = 2131691214;

    public static int training_equipment_title = 2131691215;

    public static int training_equipment_type_weights = 2131691216;

    public static int training_equipment_unit_bar_total = 2131691217;

    public static int training_equipment_unit_kg = 2131691218;

    public static int training_equipment_unit_kmh = 2131691219;

    public static int training_equipment_unit_level = 2131691220;

    public static int training_equipment_unit_line = 2131691221;

    public static int training_equipment_unit_none = 2131691222;

    public static int training_equipment_unit_pct = 2131691223;

    public static int training_equipment_unit_per_hand = 2131691224;

    public static int training_equipment_unknown_kinds = 2131691225;

    public static int training_equipment_weights = 2131691226;

    public static int training_equipment_weights_empty = 2131691227;

    public static int training_equipment_weights_help = 2131691228;

    public static int training_equipment_weights_hint = 2131691229;

    public static int training_equipment_weights_title = 2131691230;

    public static int training_error_title = 2131691231;

    public static int training_evidence_distance = 2131691232;

    public static int training_evidence_duration = 2131691233;

    public static int training_evidence_hr = 2131691234;

    public static int training_evidence_kcal = 2131691235;

    public static int training_exercise_archive = 2131691236;

    public static int training_exercise_archive_help = 2131691237;

    public static int training_exercise_catalog_badge = 2131691238;

    public static int training_exercise_category = 2131691239;

    public static int training_exercise_category_cardio = 2131691240;

    public static int training_exercise_category_mobility = 2131691241;

    public static int training_exercise_category_other = 2131691242;

    public static int training_exercise_category_strength = 2131691243;

    public static int training_exercise_editor_edit = 2131691244;

    public static int training_exercise_editor_new = 2131691245;

    public static int training_exercise_equipment = 2131691246;

    public static int training_exercise_equipment_unknown = 2131691247;

    public static int training_exercise_execution = 2131691248;

    public static int training_exercise_guidance = 2131691249;

    public static int training_exercise_guidance_none = 2131691250;

    public static int training_exercise_mistake = 2131691251;

    public static int training_exercise_muscle = 2131691252;

    public static int training_exercise_muscle_hint = 2131691253;

    public static int training_exercise_muscles = 2131691254;

    public static int training_exercise_name = 2131691255;

    public static int training_exercise_name_hint = 2131691256;

    public static int training_exercise_notes = 2131691257;

    public static int training_exercise_sports = 2131691258;

    public static int training_exercise_sports_help = 2131691259;

    public static int training_exercise_sports_none = 2131691260;

    public static int training_exercise_unit = 2131691261;

    public static int training_exercise_unit_distance = 2131691262;

    public static int training_exercise_unit_reps = 2131691263;

    public static int training_exercise_unit_time = 2131691264;

    public static int training_exercise_youtube = 2131691265;

    public static int training_exercise_youtube_help = 2131691266;

    public static int training_extra_auto = 2131691267;

    public static int training_extra_manual = 2131691268;

    public static int training_extras_title = 2131691269;

    public static int training_history_calendar = 2131691270;

    public static int training_history_done_days = 2131691271;

    public static int training_history_done_items = 2131691272;

    public static int training_history_empty = 2131691273;

    public static int training_history_open = 2131691274;

    public static int training_history_planned_days = 2131691275;

    public static int training_history_question = 2131691276;

    public static int training_history_sessions_done = 2131691277;

    public static int training_history_source = 2131691278;

    public static int training_history_status_done = 2131691279;

    public static int training_history_status_planned = 2131691280;

    public static int training_history_status_rest = 2131691281;

    public static int training_history_status_unplanned = 2131691282;

    public static int training_history_title = 2131691283;

    public static int training_history_weekly = 2131691284;

    public static int training_item_declare_help = 2131691285;

    public static int training_item_declare_sports = 2131691286;

    public static int training_item_done = 2131691287;

    public static int training_item_done_auto = 2131691288;

    public static int training_item_how = 2131691289;

    public static int training_item_no_auto_tick = 2131691290;

    public static int training_item_todo = 2131691291;

    public static int training_live_abandon = 2131691292;

    public static int training_live_abandon_body = 2131691293;

    public static int training_live_abandon_confirm = 2131691294;

    public static int training_live_abandon_title = 2131691295;

    public static int training_live_amount_reps = 2131691296;

    public static int training_live_amount_reps_side = 2131691297;

    public static int training_live_amount_reps_title = 2131691298;

    public static int training_live_amount_seconds = 2131691299;

    public static int training_live_amount_seconds_title = 2131691300;

    public static int training_live_conflict_kept = 2131691301;

    public static int training_live_conflict_replace = 2131691302;

    public static int training_live_conflict_resume = 2131691303;

    public static int training_live_conflict_title = 2131691304;

    public static int training_live_correct_note = 2131691305;

    public static int training_live_correct_save = 2131691306;

    public static int training_live_correct_title = 2131691307;

    public static int training_live_duration_minutes = 2131691308;

    public static int training_live_duration_seconds = 2131691309;

    public static int training_live_exact_apply = 2131691310;

    public static int training_live_exact_hint = 2131691311;

    public static int training_live_exact_title = 2131691312;

    public static int training_live_exercises = 2131691313;

    public static int training_live_finish = 2131691314;

    public static int training_live_finish_body = 2131691315;

    public static int training_live_finish_confirm = 2131691316;

    public static int training_live_finish_title = 2131691317;

    public static int training_live_how_hide = 2131691318;

    public static int training_live_how_show = 2131691319;

    public static int training_live_idle_body = 2131691320;

    public static int training_live_idle_title = 2131691321;

    public static int training_live_item_done = 2131691322;

    public static int training_live_item_open = 2131691323;

    public static int training_live_level_title = 2131691324;

    public static int training_live_loads = 2131691325;

    public static int training_live_loads_free = 2131691326;

    public static int training_live_loads_more = 2131691327;

    public static int training_live_mode_full = 2131691328;

    public static int training_live_mode_minimal = 2131691329;

    public static int training_live_mode_switch_full = 2131691330;

    public static int training_live_mode_switch_minimal = 2131691331;

    public static int training_live_mode_title = 2131691332;

    public static int training_live_open = 2131691333;

    public static int training_live_other_side_show = 2131691334;

    public static int training_live_other_side_title = 2131691335;

    public static int training_live_others_title = 2131691336;

    public static int training_live_planned = 2131691337;

    public static int training_live_post = 2131691338;

    public static int training_live_posting = 2131691339;

    public static int training_live_report_close = 2131691340;

    public static int training_live_report_title = 2131691341;

    public static int training_live_report_updated_help = 2131691342;

    public static int training_live_rest = 2131691343;

    public static int training_live_rest_planned = 2131691344;

    public static int training_live_sessions_open = 2131691345;

    public static int training_live_set_correct = 2131691346;

    public static int training_live_set_delete_body = 2131691347;

    public static int training_live_set_delete_title = 2131691348;

    public static int training_live_set_index = 2131691349;

    public static int training_live_set_index_of = 2131691350;

    public static int training_live_set_remove = 2131691351;

    public static int training_live_set_row = 2131691352;

    public static int training_live_sets_title = 2131691353;

    public static int training_live_speed_title = 2131691354;

    public static int training_live_speed_unit = 2131691355;

    public static int training_live_speeds = 2131691356;

    public static int training_live_speeds_free = 2131691357;

    public static int training_live_start = 2131691358;

    public static int training_live_startable_empty = 2131691359;

    public static int training_live_startable_title = 2131691360;

    public static int training_live_superset = 2131691361;

    public static int training_live_target = 2131691362;

    public static int training_live_title = 2131691363;

    public static int training_live_unlinked_body = 2131691364;

    public static int training_live_unlinked_title = 2131691365;

    public static int training_live_volume = 2131691366;

    public static int training_live_weight_title = 2131691367;

    public static int training_live_weight_unit = 2131691368;

    public static int training_loading = 2131691369;

    public static int training_log_distance = 2131691370;

    public static int training_log_duration = 2131691371;

    public static int training_log_edit = 2131691372;

    public static int training_log_intro = 2131691373;

    public static int training_log_note = 2131691374;

    public static int training_log_reps = 2131691375;

    public static int training_log_sets = 2131691376;

    public static int training_log_title = 2131691377;

    public static int training_log_weight = 2131691378;

    public static int training_next_day = 2131691379;

    public static int training_next_day_blocked = 2131691380;

    public static int training_none_action = 2131691381;

    public static int training_none_body = 2131691382;

    public static int training_none_title = 2131691383;

    public static int training_note_prefix = 2131691384;

    public static int training_open_content_description = 2131691385;

    public static int training_open_detail = 2131691386;

    public static int training_period_30 = 2131691387;

    public static int training_period_365 = 2131691388;

    public static int training_period_90 = 2131691389;

    public static int training_plan_dates_invalid = 2131691390;

    public static int training_plan_editor_title = 2131691391;

    public static int training_plan_ends = 2131691392;

    public static int training_plan_ends_clear = 2131691393;

    public static int training_plan_ends_none = 2131691394;

    public static int training_plan_label = 2131691395;

    public static int training_plan_name = 2131691396;

    public static int training_plan_name_hint = 2131691397;

    public static int training_plan_name_required = 2131691398;

    public static int training_plan_no_sessions_action = 2131691399;

    public static int training_plan_no_sessions_body = 2131691400;

    public static int training_plan_no_sessions_title = 2131691401;

    public static int training_plan_notes = 2131691402;

    public static int training_plan_pick_session = 2131691403;

    public static int training_plan_save = 2131691404;

    public static int training_plan_saving = 2131691405;

    public static int training_plan_starts = 2131691406;

    public static int training_plan_supersede = 2131691407;

    public static int training_plan_supersede_add_notice = 2131691408;

    public static int training_plan_supersede_notice = 2131691409;

    public static int training_plan_week_intro = 2131691410;

    public static int training_plan_week_locked = 2131691411;

    public static int training_plan_week_title = 2131691412;

    public static int training_planning_availability_clear = 2131691413;

    public static int training_planning_availability_help = 2131691414;

    public static int training_planning_availability_save = 2131691415;

    public static int training_planning_availability_saving = 2131691416;

    public static int training_planning_availability_title = 2131691417;

    public static int training_planning_day_declared = 2131691418;

    public static int training_planning_day_fallback_help = 2131691419;

    public static int training_planning_error_title = 2131691420;

    public static int training_planning_inexact_body = 2131691421;

    public static int training_planning_inexact_open = 2131691422;

    public static int training_planning_inexact_title = 2131691423;

    public static int training_planning_last_none = 2131691424;

    public static int training_planning_last_title = 2131691425;

    public static int training_planning_loading = 2131691426;

    public static int training_planning_minimal_help = 2131691427;

    public static int training_planning_minimal_source_app = 2131691428;

    public static int training_planning_minimal_source_program = 2131691429;

    public static int training_planning_minimal_title = 2131691430;

    public static int training_planning_next_day = 2131691431;

    public static int training_planning_next_in_progress = 2131691432;

    public static int training_planning_next_none_body = 2131691433;

    public static int training_planning_next_none_title = 2131691434;

    public static int training_planning_next_title = 2131691435;

    public static int training_planning_next_today = 2131691436;

    public static int training_planning_next_tomorrow = 2131691437;

    public static int training_planning_not_before = 2131691438;

    public static int training_planning_open = 2131691439;

    public static int training_planning_permission_body = 2131691440;

    public static int training_planning_permission_open = 2131691441;

    public static int training_planning_permission_title = 2131691442;

    public static int training_planning_program_gap = 2131691443;

    public static int training_planning_program_minutes = 2131691444;

    public static int training_planning_program_title = 2131691445;

    public static int training_planning_reminders_clock = 2131691446;

    public static int training_planning_reminders_clock_sharp = 2131691447;

    public static int training_planning_reminders_kept = 2131691448;

    public static int training_planning_reminders_lead = 2131691449;

    public static int training_planning_reminders_lead_0 = 2131691450;

    public static int training_planning_reminders_lead_1 = 2131691451;

    public static int training_planning_reminders_next = 2131691452;

    public static int training_planning_reminders_none = 2131691453;

    public static int training_planning_reminders_off_body = 2131691454;

    public static int training_planning_reminders_switch = 2131691455;

    public static int training_planning_reminders_time = 2131691456;

    public static int training_planning_reminders_time_needed = 2131691457;

    public static int training_planning_reminders_time_none = 2131691458;

    public static int training_planning_reminders_title = 2131691459;

    public static int training_planning_rhythm_gap = 2131691460;

    public static int training_planning_time_dialog_apply = 2131691461;

    public static int training_planning_time_dialog_title = 2131691462;

    public static int training_planning_title = 2131691463;

    public static int training_planning_unavailable_body = 2131691464;

    public static int training_planning_unavailable_title = 2131691465;

    public static int training_planning_upcoming_help = 2131691466;

    public static int training_planning_upcoming_title = 2131691467;

    public static int training_planning_weekday_short_0 = 2131691468;

    public static int training_planning_weekday_short_1 = 2131691469;

    public static int training_planning_weekday_short_2 = 2131691470;

    public static int training_planning_weekday_short_3 = 2131691471;

    public static int training_planning_weekday_short_4 = 2131691472;

    public static int training_planning_weekday_short_5 = 2131691473;

    public static int training_planning_weekday_short_6 = 2131691474;

    public static int training_previous_day = 2131691475;

    public static int training_program_cautions = 2131691476;

    public static int training_program_current = 2131691477;

    public static int training_program_delete = 2131691478;

    public static int training_program_delete_body = 2131691479;

    public static int training_program_delete_confirm = 2131691480;

    public static int training_program_empty_body = 2131691481;

    public static int training_program_empty_title = 2131691482;

    public static int training_program_from = 2131691483;

    public static int training_program_initial_phase = 2131691484;

    public static int training_program_min_gap = 2131691485;

    public static int training_program_new = 2131691486;

    public static int training_program_open = 2131691487;

    public static int training_program_past = 2131691488;

    public static int training_program_phase_applies = 2131691489;

    public static int training_program_principle = 2131691490;

    public static int training_program_rest_day = 2131691491;

    public static int training_program_rule_down = 2131691492;

    public static int training_program_rule_minimal = 2131691493;

    public static int training_program_rule_stall = 2131691494;

    public static int training_program_rule_up = 2131691495;

    public static int training_program_rules = 2131691496;

    public static int training_program_session_minutes = 2131691497;

    public static int training_program_span = 2131691498;

    public static int training_program_title = 2131691499;

    public static int training_program_upcoming = 2131691500;

    public static int training_progress = 2131691501;

    public static int training_progress_best_1rm = 2131691502;

    public static int training_progress_best_distance = 2131691503;

    public static int training_progress_best_duration = 2131691504;

    public static int training_progress_best_volume = 2131691505;

    public static int training_progress_best_weight = 2131691506;

    public static int training_progress_chart_volume = 2131691507;

    public static int training_progress_chart_weight = 2131691508;

    public static int training_progress_empty = 2131691509;

    public static int training_progress_pick = 2131691510;

    public static int training_progress_sessions = 2131691511;

    public static int training_progress_title = 2131691512;

    public static int training_reminder_channel_description = 2131691513;

    public static int training_reminder_channel_name = 2131691514;

    public static int training_replay = 2131691515;

    public static int training_replay_none = 2131691516;

    public static int training_replay_running = 2131691517;

    public static int training_rest_body = 2131691518;

    public static int training_rest_title = 2131691519;

    public static int training_return_to_today = 2131691520;

    public static int training_rule_hide = 2131691521;

    public static int training_rule_show = 2131691522;

    public static int training_rule_title = 2131691523;

    public static int training_saved = 2131691524;

    public static int training_screen_title = 2131691525;

    public static int training_session_add_line = 2131691526;

    public static int training_session_catalog_empty = 2131691527;

    public static int training_session_duplicate = 2131691528;

    public static int training_session_editor_title = 2131691529;

    public static int training_session_kind_cardio = 2131691530;

    public static int training_session_kind_mixed = 2131691531;

    public static int training_session_kind_mobility = 2131691532;

    public static int training_session_kind_strength = 2131691533;

    public static int training_session_line_note = 2131691534;

    public static int training_session_line_title = 2131691535;

    public static int training_session_lines = 2131691536;

    public static int training_session_lines_required = 2131691537;

    public static int training_session_move_down = 2131691538;

    public static int training_session_move_up = 2131691539;

    public static int training_session_name = 2131691540;

    public static int training_session_name_hint = 2131691541;

    public static int training_session_name_required = 2131691542;

    public static int training_session_notes = 2131691543;

    public static int training_session_other = 2131691544;

    public static int training_session_pick = 2131691545;

    public static int training_session_remove_line = 2131691546;

    public static int training_session_warmup = 2131691547;

    public static int training_sessions_delete_body = 2131691548;

    public static int training_sessions_delete_confirm = 2131691549;

    public static int training_sessions_empty_body = 2131691550;

    public static int training_sessions_empty_title = 2131691551;

    public static int training_sessions_new = 2131691552;

    public static int training_sessions_open = 2131691553;

    public static int training_sessions_section = 2131691554;

    public static int training_sessions_title = 2131691555;

    public static int training_sport_cycling = 2131691556;

    public static int training_sport_hiit = 2131691557;

    public static int training_sport_hiking = 2131691558;

    public static int training_sport_other = 2131691559;

    public static int training_sport_running = 2131691560;

    public static int training_sport_strength = 2131691561;

    public static int training_sport_swimming = 2131691562;

    public static int training_sport_treadmill_run = 2131691563;

    public static int training_sport_treadmill_walk = 2131691564;

    public static int training_sport_walking = 2131691565;

    public static int training_sport_yoga = 2131691566;

    public static int training_target_distance = 2131691567;

    public static int training_target_duration = 2131691568;

    public static int training_target_separator = 2131691569;

    public static int training_target_sets_reps = 2131691570;

    public static int training_target_weight = 2131691571;

    public static int training_unavailable_body = 2131691572;

    public static int training_unavailable_title = 2131691573;

    public static int training_upcoming_rest = 2131691574;

    public static int training_upcoming_title = 2131691575;

    public static int training_week_all_rest = 2131691576;

    public static int training_week_strip_day = 2131691577;

    public static int training_weekday_1 = 2131691578;

    public static int training_weekday_2 = 2131691579;

    public static int training_weekday_3 = 2131691580;

    public static int training_weekday_4 = 2131691581;

    public static int training_weekday_5 = 2131691582;

    public static int training_weekday_6 = 2131691583;

    public static int training_weekday_7 = 2131691584;

    public static int training_weekday_short_1 = 2131691585;

    public static int training_weekday_short_2 = 2131691586;

    public static int training_weekday_short_3 = 2131691587;

    public static int training_weekday_short_4 = 2131691588;

    public static int training_weekday_short_5 = 2131691589;

    public static int training_weekday_short_6 = 2131691590;

    public static int training_weekday_short_7 = 2131691591;

    public static int training_write_unavailable = 2131691592;

    public static int trend_down_content_description = 2131691593;

    public static int trend_flat_content_description = 2131691594;

    public static int trend_up_content_description = 2131691595;

    public static int trigger_app_updated = 2131691596;

    public static int trigger_boot = 2131691597;

    public static int trigger_manual = 2131691598;

    public static int trigger_periodic = 2131691599;

    public static int trigger_retry = 2131691600;

    public static int unit_gram = 2131691601;

    public static int unit_kcal = 2131691602;

    public static int unit_kcal_per_day = 2131691603;

    public static int unit_kg = 2131691604;

    public static int unit_km = 2131691605;

    public static int unit_steps = 2131691606;

    public static int update_automatic = 2131691607;

    public static int update_automatic_help = 2131691608;

    public static int update_banner_details = 2131691609;

    public static int update_banner_details_size = 2131691610;

    public static int update_banner_dismiss = 2131691611;

    public static int update_banner_download = 2131691612;

    public static int update_banner_install = 2131691613;

    public static int update_banner_retry = 2131691614;

    public static int update_banner_title = 2131691615;

    public static int update_channel_description = 2131691616;

    public static int update_channel_name = 2131691617;

    public static int update_check_available = 2131691618;

    public static int update_check_now = 2131691619;

    public static int update_checking = 2131691620;

    public static int update_current_version = 2131691621;

    public static int update_downloading = 2131691622;

    public static int update_downloading_background = 2131691623;

    public static int update_downloading_progress = 2131691624;

    public static int update_downloads_page_help = 2131691625;

    public static int update_failure_checksum = 2131691626;

    public static int update_failure_cleartext = 2131691627;

    public static int update_failure_download = 2131691628;

    public static int update_failure_install_unavailable = 2131691629;

    public static int update_failure_manifest_malformed = 2131691630;

    public static int update_failure_manifest_missing = 2131691631;

    public static int update_failure_network = 2131691632;

    public static int update_failure_not_configured = 2131691633;

    public static int update_failure_unknown = 2131691634;

    public static int update_install_file_missing = 2131691635;

    public static int update_install_no_installer = 2131691636;

    public static int update_install_open_file = 2131691637;

    public static int update_install_open_page = 2131691638;

    public static int update_install_open_settings = 2131691639;

    public static int update_install_unknown_sources = 2131691640;

    public static int update_last_check = 2131691641;

    public static int update_last_check_never = 2131691642;

    public static int update_notification_body = 2131691643;

    public static int update_notification_title = 2131691644;

    public static int update_ready_body = 2131691645;

    public static int update_ready_title = 2131691646;

    public static int update_server_changed_signed_out = 2131691647;

    public static int update_server_default_label = 2131691648;

    public static int update_server_use_another = 2131691649;

    public static int update_server_use_default = 2131691650;

    public static int update_settings_intro = 2131691651;

    public static int update_settings_title = 2131691652;

    public static int update_up_to_date = 2131691653;

    public static int update_verifying = 2131691654;

    public static int weight_cancel = 2131691655;

    public static int weight_checklist_done = 2131691656;

    public static int weight_checklist_planned = 2131691657;

    public static int weight_checklist_title = 2131691658;

    public static int weight_checklist_unplanned = 2131691659;

    public static int weight_delete_body = 2131691660;

    public static int weight_delete_confirm = 2131691661;

    public static int weight_delete_title = 2131691662;

    public static int weight_entry_body_fat = 2131691663;

    public static int weight_entry_delete = 2131691664;

    public static int weight_entry_edit = 2131691665;

    public static int weight_entry_source = 2131691666;

    public static int weight_entry_value = 2131691667;

    public static int weight_field_body_fat = 2131691668;

    public static int weight_field_date = 2131691669;

    public static int weight_field_kg = 2131691670;

    public static int weight_field_note = 2131691671;

    public static int weight_field_time = 2131691672;

    public static int weight_field_unreadable = 2131691673;

    public static int weight_habit_food_log = 2131691674;

    public static int weight_habit_weigh_in = 2131691675;

    public static int weight_habit_workout = 2131691676;

    public static int weight_history_empty = 2131691677;

    public static int weight_history_empty_help = 2131691678;

    public static int weight_history_title = 2131691679;

    public static int weight_plan_enabled = 2131691680;

    public static int weight_plan_help = 2131691681;

    public static int weight_plan_title = 2131691682;

    public static int weight_save = 2131691683;

    public static int weight_screen_title = 2131691684;

    public static int weight_sheet_edit = 2131691685;

    public static int weight_sheet_new = 2131691686;

    public static int weight_today_amend = 2131691687;

    public static int weight_today_none = 2131691688;

    public static int weight_today_planned = 2131691689;

    public static int weight_today_record = 2131691690;

    public static int weight_today_title = 2131691691;

    public static int weight_today_value = 2131691692;

    public static int weight_weekday_1 = 2131691693;

    public static int weight_weekday_2 = 2131691694;

    public static int weight_weekday_3 = 2131691695;

    public static int weight_weekday_4 = 2131691696;

    public static int weight_weekday_5 = 2131691697;

    public static int weight_weekday_6 = 2131691698;

    public static int weight_weekday_7 = 2131691699;

    public static int wordmark_life = 2131691700;

    public static int wordmark_track = 2131691701;
  }

  public static final class style {
    private style() {}

    public static int Theme_LifeTrack = 2131755278;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 2131886080;

    public static int file_paths = 2131886081;

    public static int shortcuts = 2131886082;
  }
}
