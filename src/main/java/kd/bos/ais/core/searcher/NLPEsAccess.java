/*
 * Counts documents in Elasticsearch indices named after entity numbers. It uses the address passed
 * to get, or the elasticsearch.server.aisearch property when that is null. Each count opens a new
 * high-level client and closes it on return or failure, so nothing is held between calls.
 */
package kd.bos.ais.core.searcher;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;

/**
 * 智能搜索的 ES 访问，每个实体一个索引（索引名为实体编码）
 */
public class NLPEsAccess {

    private static final String PROP_ES = "elasticsearch.server.aisearch";

    private final String server;

    private NLPEsAccess(String server) {
        this.server = server;
    }

    /**
     * @param server ES 地址，为 null 时取配置项 elasticsearch.server.aisearch
     */
    public static NLPEsAccess get(String server) {
        return new NLPEsAccess(server == null ? System.getProperty(PROP_ES) : server);
    }

    /**
     * 统计实体索引中的文档数
     */
    public long countByEntityNumber(List<String> entityNumbers) throws IOException {
        try (RestHighLevelClient client = new RestHighLevelClient(RestClient.builder(HttpHost.create(server)))) {
            // All the named indices go into one count request, so the result is their combined
            // total.
            CountRequest request = new CountRequest(entityNumbers.toArray(new String[0]));
            return client.count(request, RequestOptions.DEFAULT).getCount();
        }
    }
}
