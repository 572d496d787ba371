/*
 * Keeps reward results in insertion order. An index past the end returns null, while a negative
 * index throws, and getList returns the backing list itself.
 */
package tw.drateria.adwall;

import java.util.LinkedList;
import java.util.List;

public class OLRewardResultList {

	List<OLRewardResult> results = new LinkedList<OLRewardResult>();

	public void addOLRewardResult(OLRewardResult e) {
		results.add(e);
	}

	public int count() {
		return results.size();
	}

	public OLRewardResult getOLRewardResult(int index) {
		if (index >= results.size())
			return null;

		return results.get(index);
	}

	public List<OLRewardResult> getList() {
		return results;
	}

}
