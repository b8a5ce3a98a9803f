package com.icbc.ctp.utility.ext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Orders request paths by their array indexes and closes the gaps between indexes. Paths are steps
 * joined by '.' or '/', a step being a name with an optional numeric index, e.g. "list[3].name".
 * Under the same parent, the indexes of a name are renumbered 1, 2, 3... in ascending order, so
 * "list[3].name" and "list[7].name" become "list[1].name" and "list[2].name". Non-numeric
 * predicates are kept as they are.
 */
public class XPathSorter {

	private final Set<String> xpaths = new LinkedHashSet<String>();

	public void addXPath(String xpath) {
		if (xpath != null) {
			xpaths.add(xpath);
		}
	}

	/**
	 * @return each added path (key) with its renumbered path (value), in ascending order of the
	 *         renumbered paths
	 */
	public Map<String, String> sort() {
		Map<String, List<Step>> parsed = new HashMap<String, List<Step>>();
		// indexes used under each original parent path and name
		Map<String, TreeSet<Integer>> used = new HashMap<String, TreeSet<Integer>>();
		for (String xpath : xpaths) {
			List<Step> steps = parse(xpath);
			parsed.put(xpath, steps);
			StringBuilder parent = new StringBuilder();
			for (Step step : steps) {
				if (step.index != null) {
					String key = parent + "\u0000" + step.name;
					TreeSet<Integer> indexes = used.get(key);
					if (indexes == null) {
						indexes = new TreeSet<Integer>();
						used.put(key, indexes);
					}
					indexes.add(step.index);
				}
				parent.append(step.text());
			}
		}
		final Map<String, List<Step>> fixedSteps = new HashMap<String, List<Step>>();
		final Map<String, String> fixed = new HashMap<String, String>();
		for (String xpath : xpaths) {
			StringBuilder parent = new StringBuilder();
			StringBuilder result = new StringBuilder();
			List<Step> renumbered = new ArrayList<Step>();
			for (Step step : parsed.get(xpath)) {
				Step out = step;
				if (step.index != null) {
					TreeSet<Integer> indexes = used.get(parent + "\u0000" + step.name);
					out = new Step(step.separator, step.name, indexes.headSet(step.index).size() + 1);
				}
				renumbered.add(out);
				result.append(out.text());
				parent.append(step.text());
			}
			fixed.put(xpath, result.toString());
			fixedSteps.put(xpath, renumbered);
		}
		List<String> order = new ArrayList<String>(xpaths);
		Collections.sort(order, new Comparator<String>() {
			public int compare(String a, String b) {
				List<Step> sa = fixedSteps.get(a);
				List<Step> sb = fixedSteps.get(b);
				for (int i = 0; i < sa.size() && i < sb.size(); i++) {
					int c = sa.get(i).name.compareTo(sb.get(i).name);
					if (c == 0) {
						c = sa.get(i).order() - sb.get(i).order();
					}
					if (c == 0) {
						c = sa.get(i).text().compareTo(sb.get(i).text());
					}
					if (c != 0) {
						return c;
					}
				}
				return sa.size() - sb.size();
			}
		});
		Map<String, String> sorted = new LinkedHashMap<String, String>();
		for (String xpath : order) {
			sorted.put(xpath, fixed.get(xpath));
		}
		return sorted;
	}

	private static List<Step> parse(String xpath) {
		List<Step> steps = new ArrayList<Step>();
		int i = 0;
		String separator = "";
		while (i <= xpath.length()) {
			int end = i;
			int depth = 0;
			while (end < xpath.length()) {
				char c = xpath.charAt(end);
				if (c == '[') {
					depth++;
				} else if (c == ']') {
					depth--;
				} else if (depth == 0 && (c == '.' || c == '/')) {
					break;
				}
				end++;
			}
			steps.add(Step.of(separator, xpath.substring(i, end)));
			if (end >= xpath.length()) {
				break;
			}
			separator = String.valueOf(xpath.charAt(end));
			i = end + 1;
		}
		return steps;
	}

	private static final class Step {

		final String separator;

		final String name;

		/** the numeric index, or null */
		final Integer index;

		Step(String separator, String name, Integer index) {
			this.separator = separator;
			this.name = name;
			this.index = index;
		}

		static Step of(String separator, String text) {
			int open = text.indexOf('[');
			if (open > 0 && text.endsWith("]") && text.indexOf('[', open + 1) < 0) {
				String inside = text.substring(open + 1, text.length() - 1).trim();
				if (inside.length() > 0 && inside.length() < 10 && isDigits(inside)) {
					return new Step(separator, text.substring(0, open), Integer.valueOf(inside));
				}
			}
			return new Step(separator, text, null);
		}

		private static boolean isDigits(String s) {
			for (int i = 0; i < s.length(); i++) {
				if (!Character.isDigit(s.charAt(i))) {
					return false;
				}
			}
			return true;
		}

		int order() {
			return index == null ? 0 : index.intValue();
		}

		String text() {
			return separator + name + (index == null ? "" : "[" + index + "]");
		}
	}
}
