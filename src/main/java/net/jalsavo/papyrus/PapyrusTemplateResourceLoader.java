/*
 * Wraps another PapyrusResourceLoader and passes every call through to it, except reading a file
 * as a string, where it fills in template expressions first. "${name}" becomes a template
 * variable, and "@{key}" or "@{${name}}" becomes a localized string found through the base loader.
 * Copies of the variables and environment maps are taken at construction, so the caller's later
 * edits to those maps have no effect here. In debuggable builds, two reserved placeholders also
 * list all variables and environment entries.
 */
package net.jalsavo.papyrus;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Size;

public class PapyrusTemplateResourceLoader extends PapyrusResourceLoader {

    protected PapyrusResourceLoader mBaseLoader;
    protected HashMap<String, String> mTemplateVariables;
    protected HashMap<String, String> mEnvironment;

	public PapyrusTemplateResourceLoader(PapyrusResourceLoader baseLoader, HashMap<String,String> environment, HashMap<String,String> templateVariables) {
		super();
		mBaseLoader = baseLoader;
        // The HashMap copy constructor makes these maps independent of the caller's.
        mTemplateVariables = new HashMap<>(NSDictionary.safeDictionary(templateVariables));
        mEnvironment = new HashMap<>(NSDictionary.safeDictionary(environment));
	}

	//----------------------------------------------------------------------------------------------

    @Override
	public String getResourcePathWithName(String name) {
		return mBaseLoader.getResourcePathWithName(name);
	}

    @Override
	public String getResourcePathWithName(String name, String ext) {
		return mBaseLoader.getResourcePathWithName(name, ext);
	}

    @Override
	public String getDataPathWithName(String name) {
		return mBaseLoader.getDataPathWithName(name);
	}

    @Override
	public String getDataPathWithName(String name, String ext) {
		return mBaseLoader.getDataPathWithName(name, ext);
	}

    @Override
	public Uri getResourceURLWithName(String name) {
		return mBaseLoader.getResourceURLWithName(name);
	}

    @Override
	public Uri getResourceURLWithName(String name, String ext) {
		return mBaseLoader.getResourceURLWithName(name, ext);
	}

    //----------------------------------------------------------------------------------------------

    @Override
	public String getStringWithContentsOfFile(String path) {
        // Null contents skip templating and are returned as null.
        String contents = mBaseLoader.getStringWithContentsOfFile(path);

        if (contents != null) {
            // apply template variables.
            HashMap<String,String> variables = mTemplateVariables != null ? mTemplateVariables : new HashMap<String, String>();
            HashMap<String,String> vars = new HashMap<String,String>();
            
            // find ${variable} and @{localizable} expressions
            final String TemplateVariableExpr = "([$@])\\{(\\$\\{([^}]+)\\}|[^}]+)\\}";
            Pattern regex = Pattern.compile(TemplateVariableExpr);
            // Only the language part is used, lowercased, for example "en".
            String localeName = Locale.getDefault().getLanguage().toLowerCase();
            Matcher match = regex.matcher(contents);
            while (match.find()) {
                String expr = contents.substring(match.start(0), match.end(0));  // entire expression
                String control = contents.substring(match.start(1), match.end(1));
                String value = null;

                if (control.equals("$")) { // template variable
                    String variable = contents.substring(match.start(2), match.end(2));
                    // The locale-specific lookup is tried first, then the plain key; a variable
                    // missing from both becomes an empty string, which removes the expression from
                    // the output.
                    value = NSDictionary.getLocalizedStringForKey(variables, variable, localeName);
                    if (value == null) value = variables.get(variable);
                    if (BaseKit.isDebuggable() && value == null) {
                        Log.d("TemplateLoader", String.format("variable not found: %s", variable));
                    }
                    if (value == null) value = "";

                    vars.put(expr, value);
                } else if (control.equals("@")) { // localizable; the key may come from a nested ${variable}
                    String localizable = contents.substring(match.start(2), match.end(2));
                    // Matcher.start returns -1 for a group that did not take part in the match,
                    // and a nested name can never start at index 0, so a value above 0 means the
                    // "@{${name}}" form.
                    int start = match.start(3);
                    if (start > 0) {
                        // The nested variable's value becomes the key to localize. If the variable
                        // is missing, the key is null and the expression turns into an empty
                        // string.
                        localizable = variables.get(contents.substring(start, match.end(3)));
                    }
                    if (localizable != null) {
                        value = mBaseLoader.getLocalizedStringForKey(localizable, localeName);
                    }
                    if (BaseKit.isDebuggable() && value == null) {
                        Log.d("TemplateLoader", String.format("variable not found: %s", localizable));
                    }
                    // For example, "@{greeting}" with no localization yields the text "greeting".
                    if (value == null) value = localizable != null ? localizable : "";

                    vars.put(expr, value);
                }
            }

            // 開発中は、置換データの一覧も返す
            if (BaseKit.isDebuggable()) {
                // These are put after the scan, so they overwrite any empty value the scan stored
                // for the same placeholder text.
                vars.put("${__DATA__}", getDescriptionForDataDict(mTemplateVariables));
                vars.put("${__ENV__}", getDescriptionForDataDict(mEnvironment));
            }

            // The keys are whole expression texts and are replaced literally with String.replace,
            // so every occurrence of a repeated expression gets the same value in one pass.
            for (String key : vars.keySet()) {
                String value = vars.get(key);
                contents = contents.replace(key, value);
            }
        }
        
        return contents;
    }

    @Override
    public String getStringWithContentsOfURL(Uri url) {
        // Contents read from a URL are returned without any template substitution.
        return mBaseLoader.getStringWithContentsOfURL(url);
    }

    @Override
	public byte[] getDataWithContentsOfFile(String path) {
		return mBaseLoader.getDataWithContentsOfFile(path);
	}

    @Override
    public byte[] getDataWithContentsOfURL(Uri url) {
        return mBaseLoader.getDataWithContentsOfURL(url);
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public UIImage loadImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        // Image loading, caching and downloads all go to the base loader, so they share its state.
        return mBaseLoader.loadImageNamed(name, checksRetina, useLongpressSave);
	}

    @Override
	public PapyrusImageSpec selectImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
		return mBaseLoader.selectImageNamed(name, checksRetina, useLongpressSave);
	}

	@Override
	public void cacheImageForName(UIImage image, String name, boolean checksRetina, boolean useLongpressSave) {
		mBaseLoader.cacheImageForName(image, name, checksRetina, useLongpressSave);
	}

    @Override
	public UIImage cachedImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
		return mBaseLoader.cachedImageNamed(name, checksRetina, useLongpressSave);
	}

	@Override
	public UIImage loadThumbnailImageNamed(String name, boolean checksRetina, boolean useLongpressSave, Size size) {
		return mBaseLoader.loadThumbnailImageNamed(name, checksRetina, useLongpressSave, size);
	}

    @Override
	public Size getSizeForImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
		return mBaseLoader.getSizeForImageNamed(name, checksRetina, useLongpressSave);
	}
	
	@Override
	public boolean downloadImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
		return mBaseLoader.downloadImageNamed(name, checksRetina, useLongpressSave);
	}
	
    @Override
    public boolean downloadAppIconForIdentifier(String identifier) {
        return mBaseLoader.downloadAppIconForIdentifier(identifier);
    }
    
    @Override
    public boolean downloadCoverImageForIdentifier(String identifier) {
        return mBaseLoader.downloadCoverImageForIdentifier(identifier);
    }
    
    @Override
	public PapyrusImageRegistry getImageRegistry() {
    	return mBaseLoader.getImageRegistry();
    }
    
    //----------------------------------------------------------------------------------------------

    protected String getDescriptionForDataDict(HashMap<String, String> dataDict) {
        StringBuilder desc = new StringBuilder();
        // For example, {b: "2", a: "1"} gives "a: 1\nb: 2" with no trailing newline, and an empty
        // map gives an empty string.
        for (String key : NSArray.getSortedArray(dataDict.keySet())) {  // ソートしておく
            String value = dataDict.get(key);
            if (desc.length() > 0)
                desc.append("\n");
            desc.append(String.format("%s: %s", key, value));
        }
        return desc.toString();
    }

}
