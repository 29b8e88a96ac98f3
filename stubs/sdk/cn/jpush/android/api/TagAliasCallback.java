// Stand-in for the push service SDK: callback that receives the outcome of
// JPushInterface.setAliasAndTags (code 0 = success, with the alias and tags that were set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
