/*
 * Provides the script "navigator" object, which reports fixed identity strings unless the current
 * document supplies its own value under the same name. For eight of the string properties,
 * getIdValue first asks the parent window's document for a header string keyed by the property
 * name, and falls back to built-in constants when there is none. plugins returns an empty
 * PluginArray that is made once and then reused. Assignments are ignored and javaEnabled() returns
 * false. The ids in mapNameToId, getIdName and the switches must agree.
 */
package apps.browser;

import danger.kimba.KDHTMLDocument;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunction;
import org.mozilla.javascript.IdScriptable;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class JSNavigatorObject extends IdScriptable
{
    /**
     * Created on the first read of plugins and reused after that, so each read returns the same
     * object.
     */
    private PluginArray plugins; 
    
    final public String getClassName()
    {
        return "navigator";
    }

    public final Object getDefaultValue(Class hint)
    {
        // The default value is the constant "navigator", whatever the hint.
        return "navigator";
    }

    public final String getIdName(int methodId) {
        switch (methodId) {
            case Id_appCodeName:    return "appCodeName";
            case Id_appName:        return "appName";
            case Id_appVersion:     return "appVersion";
            case Id_cookieEnabled:  return "cookieEnabled";
            case Id_language:       return "language";
            case Id_mimeTypes:      return "mimeTypes";
            case Id_platform:       return "platform";
            case Id_plugins:        return "plugins";
            case Id_systemLanguage: return "systemLanguage";
            case Id_userAgent:      return "userAgent";
            case Id_userLanguage:   return "userLanguage";
            case Id_javaEnabled:    return "javaEnabled";
        }
        return null;
    }

    protected final boolean hasIdValue(int id)
    {
        // Ids 1 to 12, covering both properties and the javaEnabled method, count as present.
        return ((id > 0) && (id < MaxId));
    }

    protected final int getIdDefaultAttributes(int id)
    {
        return ScriptableObject.PERMANENT;
    }

// #string_id_map#
    protected final int mapNameToId(String s)
    {
        int id = 0;
        String X = null;
OL:     switch (s.length())
            {
            // The length and the first character pick one candidate name. For example, a
            // seven-letter name starting with 'a' becomes appName and any other seven-letter name
            // becomes plugins. The equals check below then rejects near misses such as "appNamx".
            case    7: if ( s.charAt(0) == 'a' ){ X= "appName";id=Id_appName; }
                else { X= "plugins";id=Id_plugins; } break OL;
            case    8: if ( s.charAt(0) == 'p' ){ X= "platform";id=Id_platform; }
                else { X= "language";id=Id_language; } break OL;
            case    9: if ( s.charAt(0) == 'u' ){ X= "userAgent";id=Id_userAgent; }
                else { X= "mimeTypes";id=Id_mimeTypes; } break OL;
            case   10: X= "appVersion";id=Id_appVersion; break OL;
            case   11: if ( s.charAt(0) == 'a' ){ X= "appCodeName";id=Id_appCodeName; }
                else { X= "javaEnabled";id=Id_javaEnabled; } break OL;
            case   12: X= "userLanguage";id=Id_userLanguage; break OL;
            case   13: X= "cookieEnabled";id=Id_cookieEnabled; break OL;
            case   14: X= "systemLanguage";id=Id_systemLanguage; break OL;
            }
        // A name of a length not listed leaves X null and the id 0; otherwise it must equal the
        // candidate exactly.
        if (X!=null && X!=s && !X.equals(s)) id = 0;
        return id;
    }

// #/string_id_map#

    protected final Object getIdValue(int id)
    {
        switch (id)
        {
            case Id_appCodeName:
            case Id_appName:
            case Id_appVersion:
            case Id_cookieEnabled:
            case Id_language:
            case Id_platform:
            case Id_systemLanguage:
            case Id_userAgent:
                {
                    // The parent scope is cast to JSWindowObject. If there is no document, or the
                    // document has no header under the property's own name (for example
                    // "userAgent"), control falls through to the defaults.
                    JSWindowObject winObj = (JSWindowObject)getParentScope();
                    KDHTMLDocument doc = winObj.getDocument();
                    if ( doc != null )
                    {
                        String key = getIdName( id );
                        String value = doc.getHeaderString(key);
                        if ( value != null )
                            return value;
                    }
                }
                // This break leaves only the first switch, so control goes on to the built-in
                // values below.
                break;
        }
        
        switch (id)
        {
            case Id_appCodeName:    return "Mozilla";
            case Id_appName:        return "Danger Web Browser";
            case Id_appVersion:     return "5.0 (Hiptop 2.0)";
            // cookieEnabled comes from NavigatorConstants rather than a literal string.
            case Id_cookieEnabled:  return NavigatorConstants.cookieEnabled;
            case Id_language:       return "en-US";
            case Id_mimeTypes:
                // mimeTypes, plugins and userLanguage are never looked up in the document;
                // mimeTypes yields null.
                return null;
            case Id_platform:       return "Hiptop";
            case Id_plugins:        return getPlugins();
            case Id_systemLanguage: return "en-US";
            case Id_userAgent:      return "Mozilla/5.0 (Danger hiptop 2.0; U; AvantGo 3.2)";
            case Id_userLanguage:
                return "en-US"; // FIXME Get real value
        }
        
        // javaEnabled and any unknown id are passed to IdScriptable.
        return super.getIdValue(id);
    }

    protected final void setIdValue(int id, Object value)
    {
        // Every assignment is discarded, and nothing is passed to the superclass.
        return;
    }

    public final Object execMethod(int methodId, IdFunction f,
                                   Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
            throws JavaScriptException
    {
        switch (methodId)
            {
            case Id_javaEnabled:
                // Ignores its arguments.
                return Boolean.FALSE;
            }
        return super.execMethod(methodId, f, cx, scope, thisObj, args);
    }

    public final int maxInstanceId()
    {
        return MaxId;
    }

    private final Object getPlugins()
    {
        // Created lazily with the window as parent scope.
        if ( plugins == null )
            plugins = new PluginArray(getParentScope());
        return plugins;
    }
    
    public JSNavigatorObject( JSWindowObject jsw )
    {
        // A null prototype keeps lookups to this object's own ids, and the window is the parent
        // that getIdValue casts back.
        setPrototype(null);
        setParentScope(jsw);
    }

    private static final int
        Id_appCodeName      = 1,
        Id_appName          = 2,
        Id_appVersion       = 3,
        Id_cookieEnabled    = 4,
        Id_language         = 5,
        Id_mimeTypes        = 6,
        Id_platform         = 7,
        Id_plugins          = 8,
        Id_systemLanguage   = 9,
        Id_userAgent        = 10,
        Id_userLanguage     = 11,
        Id_javaEnabled      = 12,

        MaxId               = 13;

        /**
         * A small Scriptable that acts as an empty array. Only "length" exists and reads 0, and
         * indexed reads give undefined. All writes, deletes and changes to the prototype or parent
         * are ignored, and the parent is fixed when the object is built.
         */
        class PluginArray implements Scriptable
        {
            private Scriptable mParent;

            public boolean hasInstance(Scriptable o)
            {
                return false;
            }

            public Scriptable getPrototype()
            {
                return null;
            }

            public void setPrototype(Scriptable s)
            {
            }

            public Scriptable getParentScope()
            {
                return mParent;
            }

            public void setParentScope(Scriptable s)
            {
            }

            public void delete(String name)
            {
            }

            public void delete(int index)
            {
            }

            public boolean has(String name, Scriptable obj)
            {
                // Only the name "length" is reported as present; every index is absent.
                if ( name.equals("length"))
                    return true;
                return false;
            }

            public boolean has(int index, Scriptable obj)
            {
                return false;
            }

            public void put(int index, Scriptable obj, Object o)
            {
            }

            public void put(String name, Scriptable o, Object v)
            {
            }

            public Object get(String name, Scriptable s)
            {
                // length is 0, and every other name reads as undefined.
                if ( name.equals("length"))
                    return new Integer(0);
                return Context.getUndefinedValue();
            }

            public Object get(int index, Scriptable s)
            {
                return Context.getUndefinedValue();
            }

            public Object getDefaultValue(Class c)
            {
                // Converts to its class name string, "PluginArray", whatever the hint.
                return getClassName();
            }

            public String getClassName()
            {
                return "PluginArray";
            }

            public Object[] getIds()
            {
                // No ids are listed; the method returns null rather than an empty array.
                return null;
            }


            /**
             * The constructor is private, so only the enclosing class makes one, through
             * getPlugins.
             */
            private PluginArray(Scriptable p)
            {
                mParent = p;
            }
        }
    
};
