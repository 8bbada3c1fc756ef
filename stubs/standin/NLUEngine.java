// Stand-in for the NLU engine (semantic routing and slot parsing), an AI service no package
// provides. It routes a query to the registered entity whose display name it names, and parses one
// filter for each field caption followed by 为/是/= and a value.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class NLUEngine {

    /**
     * Answers in JSON: {"billFormId":...,"filters":[{"field","value"}],"desc":...}, or {} when the
     * query is not a bill query.
     */
    public static String parse(String query) {
        JSONObject answer = new JSONObject();
        for (MainEntityType type : EntityMetadataCache.getRegistered()) {
            if (!query.contains(type.getDisplayName().getLocaleValue())) {
                continue;
            }
            List<Map<String, String>> filters = new ArrayList<>();
            List<String> desc = new ArrayList<>();
            type.getFieldCaptions().forEach((field, caption) -> {
                Matcher m = Pattern.compile(Pattern.quote(caption) + "\\s*(?:为|是|=)\\s*([^\\s,，。;；的]+)").matcher(query);
                if (m.find()) {
                    Map<String, String> filter = new HashMap<>();
                    filter.put("field", field);
                    filter.put("value", m.group(1));
                    filters.add(filter);
                    desc.add(caption + "=" + m.group(1));
                }
            });
            answer.put("billFormId", type.getName());
            answer.put("filters", filters);
            answer.put("desc", String.join("，", desc));
            break;
        }
        return answer.toJSONString();
    }
}
