package selrenor.libandrotranslation;

public final class R {
  public static final class array {
    public static final int libandrotranslation_lang_entries_label = 0x7f0d0004;
    public static final int libandrotranslation_lang_entries_value = 0x7f0d0005;
  }
  public static final class drawable {
    public static final int libandrotranslation_icon = 0x7f020110;
    public static final int libandrotranslation_original_textview_background = 0x7f020111;
    public static final int libandrotranslation_translation_textview_background = 0x7f020112;
    public static final int libandrotranslation_ic_menu_close_clear_cancel = 0x7f02010c;
    public static final int libandrotranslation_ic_menu_send = 0x7f02010d;
    public static final int libandrotranslation_ic_menu_translation = 0x7f02010e;
    public static final int libandrotranslation_ic_menu_voice = 0x7f02010f;
  }
  public static final class id {
    public static final int cancel_button = 0x7f07006c;
    public static final int def_string = 0x7f070068;
    public static final int info_layout = 0x7f07006d;
    public static final int lang_spinner = 0x7f07006f;
    public static final int ok_button = 0x7f07006b;
    public static final int rate_text = 0x7f07006e;
    public static final int res_name = 0x7f070069;
    public static final int row_label = 0x7f070070;
    public static final int user_string = 0x7f07006a;
  }
  public static final class layout {
    public static final int libandrotranslation_edit = 0x7f03002e;
    public static final int libandrotranslation_translation = 0x7f03002f;
    public static final int libandrotranslation_translation_row = 0x7f030030;
  }
  public static final class string {
    public static final int zzlibandrotranslation_no_resource = 0x7f060091;
    public static final int zzlibandrotranslation_list_label_rate = 0x7f060095;
    public static final int zzlibandrotranslation_list_prompt_translation_lang = 0x7f060096;
    public static final int zzlibandrotranslation_edit_original = 0x7f06009b;
    public static final int zzlibandrotranslation_edit_translation = 0x7f06009c;
    public static final int zzlibandrotranslation_edit_user_string_hint = 0x7f06009d;
    public static final int zzlibandrotranslation_edit_save_button = 0x7f06009e;
    public static final int zzlibandrotranslation_list_first_msg = 0x7f060094;
    public static final int zzlibandrotranslation_toast_cant_read_resource = 0x7f060092;
    public static final int zzlibandrotranslation_toast_cant_write_resource = 0x7f060093;
    public static final int zzlibandrotranslation_list_menu_send_mail = 0x7f060097;
    public static final int zzlibandrotranslation_list_menu_all_clear = 0x7f060098;
    public static final int zzlibandrotranslation_list_all_clear_confirm = 0x7f06009a;
    public static final int zzlibandrotranslation_list_mailer_not_found = 0x7f060099;
    public static final int zzlibandrotranslation_edit_voice_recognition_msg = 0x7f06009f;
    public static final int zzlibandrotranslation_edit_voice_recognition_no_recognition = 0x7f0600a0;
    public static final int zzlibandrotranslation_edit_translating_msg = 0x7f0600a1;
    public static final int zzlibandrotranslation_edit_translation_error = 0x7f0600a2;
    public static final int zzlibandrotranslation_edit_menu_google_translation = 0x7f0600a3;
    public static final int zzlibandrotranslation_edit_menu_voice_recognition = 0x7f0600a4;
  }
}
