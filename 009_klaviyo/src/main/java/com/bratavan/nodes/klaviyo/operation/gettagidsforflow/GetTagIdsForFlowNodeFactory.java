/*
 * Defines a KNIME node that fetches the tag IDs linked to one flow with a GET request. A single
 * static DefaultNode holds the name, description, ports and keywords, and the constructor passes
 * it to DefaultNodeFactory. Configure and execute are delegated to HttpRequestNodeModel, with
 * settings taken from GetTagIdsForFlowNodeParameters. The node takes a configuration port in and
 * emits a result table plus a configuration output port.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforflow;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagIdsForFlowNodeFactory extends DefaultNodeFactory {

    /**
     * Created at class load and shared by all instances. Port order is configuration input, then
     * the result table, then the configuration output. The keywords let search match both the
     * operation id and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Tag Ids for Flow")
        .icon("../../node.png")
        .shortDescription("Get Tag IDs for Flow") //
        .fullDescription("""
                    \t\t\t<p>Return the tag IDs of all tags associated with the given flow.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>flows:read</tt>
                    <tt>tags:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_ids_for_flow.json">OpenAPI Spec</a></p>
                    """)
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.",
                        ConfigPortObject.TYPE)
                .addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE)) //
        .model(model -> model.parametersClass(GetTagIdsForFlowNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_tag_ids_for_flow", "GET /api/flows/{id}/relationships/tags");

    /**
     * KNIME instantiates factories with no arguments, so this constructor only forwards the shared
     * node description.
     */
    public GetTagIdsForFlowNodeFactory() {
        super(NODE);
    }
}
