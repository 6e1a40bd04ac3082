/*
 * Builds a string of values joined by a separator, added one at a time, dropping null or blank
 * values and optionally trimming or de-duplicating them. Every add path goes through evaluate,
 * which filters, and then internAdd, which stores. The collection and varargs constructors feed
 * each element through genericAdd, which turns Class objects into their simple names and other
 * objects into their toString. setTrim and setNoDuplicate only affect values added after they are
 * called. toString joins what was kept, giving "[]" when nothing was.
 */
package ca.ralvivio.launcher.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * Permet de simuler un join(",", args)
 * Attention: l'objet final est String et non StringBuilder!
 */
public class JoinList {
	final private ArrayList<String> list;
	final private String sep;
	private int sizeHint;
	private boolean noDuplicate;
	private boolean trim;

	public JoinList(final String sep, final Collection<?> c) {
		// A null collection yields an empty list rather than an exception.
		this(sep, c == null ? 0 : c.size());
		
		if (c != null) {
			for (final Object e: c) {
				genericAdd(e);
			}
		}
	}

	public JoinList(final String sep, final Object... items) {
		this(sep, items.length);
		
		addArray(items);
	}

	public JoinList(final String sep) {
		if (sep == null) {
			throw new NullPointerException("sep");
		}
		this.sep = sep;
		list = new ArrayList<String>();
		// -1 marks the size hint as not computed; internAdd sets it back to -1 on every addition.
		sizeHint = -1;
	}

	public JoinList(final String sep, final int size) {
		if (sep == null) {
			throw new NullPointerException("sep");
		}
		this.sep = sep;
		list = new ArrayList<String>(size);
		sizeHint = -1;
	}

	public JoinList setNoDuplicate(final boolean b) {
		this.noDuplicate = b;
		return this;
	}

	/**
	 * force le trim des valeurs avant de les ajouter dans la liste
	 */
	public JoinList setTrim(final boolean b) {
		this.trim = b;
		return this;
	}

	/**
	 * Rejects null, empty and whitespace-only strings; with noDuplicate it also rejects a value
	 * already stored exactly as given, compared before any prefix or trim is applied.
	 */
	private boolean evaluate(final String s) {
		if (isBlank(s)) {
			return false;
		}
		if (noDuplicate && list.contains(s)) {
			return false;
		}
		return true;
	}

	private static boolean isBlank(final String s) {
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		return false;
	}

	public JoinList addUpperCase(final String s) {
		if (s != null) {
			// toUpperCase() without a locale uses the JVM's default locale.
			this.add(s.toUpperCase());
		}
		return this;
	}
	
	public JoinList add(final String prefix, final String s) {
		if (evaluate(s)) {
			internAdd(prefix + s);
		}
		return this;
	}

	public JoinList add(final String s) {
		if (evaluate(s)) {
			internAdd(s);
		}
		return this;
	}

	public JoinList add(final Class<?> c) {
		if (c != null) {
			return add(c.getSimpleName());
		}
		return this;
	}

	public JoinList addArray(final Object... items) {
		for (final Object o: items) {
			genericAdd(o);
		}
		return this;
	}

	private void genericAdd(final Object object) {
		if (object instanceof String) {
			add((String)object);
		}
		else if (object instanceof Class<?>) {
			add((Class<?>)object);
		}
		else {
			// A null element reaches add(String) as null and is dropped by evaluate.
			add(object == null ? null : object.toString());
		}
	}

	private boolean internAdd(final String s) {
		sizeHint = -1;
		if (trim) {
			list.add(s.trim());
		}
		else {
			list.add(s);
		}
		return true;
	}

	@Override
	public String toString() {
		computeSizeHint();
		return join(list, sep);
	}
	
    /**
     * The separator goes only between elements, so ["a", "b"] with ", " gives "a, b"; a single
     * element is returned with no separator.
     */
    private static String join(final Collection<?> col, final String sep) {
    	if (sep == null) {
    		throw new NullPointerException("sep");
    	}
    	if (col == null) {
    		return "null";
    	}
    	if (col.isEmpty()) {
    		return "[]";
    	}
        StringBuilder b = new StringBuilder(col.size() * sep.length());
        Iterator<?> iterator = col.iterator();
        while (iterator.hasNext()) {
            b.append(iterator.next());
            if (iterator.hasNext()) {
                b.append(sep);
            }
        }
        return b.toString();
    }

	private void computeSizeHint() {
		// Returns at once while the cached value is still valid, so repeated toString calls
		// without additions skip the recount.
		if (sizeHint != -1) {
			return;
		}
		sizeHint = sep.length() * list.size();
		if (sizeHint != 0) {
			sizeHint--;
		}
		for (String s: list) {
			sizeHint += s.length();
		}
	}
}
