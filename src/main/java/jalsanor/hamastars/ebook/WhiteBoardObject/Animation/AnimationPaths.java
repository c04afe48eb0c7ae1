package jalsanor.hamastars.ebook.WhiteBoardObject.Animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The path of one animation segment: its points in order, each reached by a line or a curve. */
public class AnimationPaths {
	public List<AnimationPath> AnimationPathList = new ArrayList<AnimationPath>();

	public AnimationPaths(List<HashMap<String, Object>> items) {
		for (HashMap<String, Object> item : items)
			AnimationPathList.add(new AnimationPath(item));
	}
}
