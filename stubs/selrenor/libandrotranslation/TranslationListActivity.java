/* Stand-in for libandrotranslation's TranslationListActivity (not the real library): lists the app's string resources, name and text, leaving out names that match the ignore patterns; titled with the app name given. Editing and mailing translations are not kept. */
package selrenor.libandrotranslation;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the strings of the app that a translator would translate. */
public class TranslationListActivity extends ListActivity {
	/** String: where translations would be mailed (not used by the stand-in). */
	public static final String INTENT_EXTRA_MAIL_TO = "INTENT_EXTRA_MAIL_TO";
	/** String: the app's name, shown as the title. */
	public static final String INTENT_EXTRA_MAIL_APPNAME = "INTENT_EXTRA_MAIL_APPNAME";
	/** ArrayList&lt;String&gt;: regular expressions; a string whose whole resource name matches one is left out. */
	public static final String INTENT_EXTRA_IGNORE_PATTERNS = "INTENT_EXTRA_IGNORE_PATTERNS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appName = getIntent().getStringExtra(INTENT_EXTRA_MAIL_APPNAME);
		if (appName != null) {
			setTitle(appName);
		}
		List<String> ignores = getIntent().getStringArrayListExtra(INTENT_EXTRA_IGNORE_PATTERNS);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listStrings(ignores)));
	}

	/**
	 * @param ignores patterns of names to leave out, or null
	 * @return "name\ntext" of each string of the app's R.string, sorted by name
	 */
	private List<String> listStrings(List<String> ignores) {
		List<String> names = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		try {
			Class<?> strings = Class.forName(getPackageName() + ".R$string", true, getClassLoader());
			for (Field f : strings.getFields()) {
				if (!isIgnored(f.getName(), ignores)) {
					names.add(f.getName());
				}
			}
			Collections.sort(names);
			for (String name : names) {
				rows.add(name + "\n" + getString(strings.getField(name).getInt(null)));
			}
		} catch (ReflectiveOperationException e) {
			rows.add(e.toString());
		}
		return rows;
	}

	private static boolean isIgnored(String name, List<String> ignores) {
		if (ignores != null) {
			for (String pattern : ignores) {
				if (name.matches(pattern)) {
					return true;
				}
			}
		}
		return false;
	}
}
