/*
 * Defines a KNIME node for Klaviyo's segment-to-profile relationships endpoint as one declarative
 * description. It takes a configuration port in and gives a result table plus the same
 * configuration port back out, so several such nodes can be chained. Configure and execute are
 * delegated to shared static methods of HttpRequestNodeModel, and the settings come from
 * GetProfileIdsForSegmentNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforsegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfileIdsForSegmentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Output ports are
     * declared with the result table first and the configuration passthrough second. The keywords
     * hold the operation id and HTTP path so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Profile Ids for Segment")
            .icon("../../node.png")
            .shortDescription("Get Profile IDs for Segment")
            .fullDescription("""
			\t\t\t<p>Get all profile membership <a href="https://developers.klaviyo.com/en/reference/api_overview#relationships">relationships</a> for the given segment ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>profiles:read</tt>
			<tt>segments:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_ids_for_segment.json">OpenAPI Spec</a></p>
			""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports //
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)
            ) //
            .model(model -> model.parametersClass(GetProfileIdsForSegmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_profile_ids_for_segment", "GET /api/segments/{id}/relationships/profiles") //
    ;

    /**
     * Public and no-argument so the framework can create the factory, and it hands the shared
     * definition to DefaultNodeFactory.
     */
    public GetProfileIdsForSegmentNodeFactory() {
        super(NODE);
    }

}
