/*
 * Defines the "Get Tags for Tag Group" node once, as a static descriptor: its name, help text,
 * ports, keywords and model wiring. The node takes a configuration port in, emits a result table,
 * and passes the same configuration out on a second port so several request nodes can be chained.
 * Configure and execute are delegated to the shared HttpRequestNodeModel handlers, which work from
 * a GetTagsForTagGroupNodeParameters instance.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsfortaggroup;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Get Tags for Tag Group" operation node.
 *
 */
public final class GetTagsForTagGroupNodeFactory extends DefaultNodeFactory {

    /**
     * The node instance.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Tags for Tag Group") //
        .icon("../../node.png") //
        .shortDescription("Get Tags for Tag Group") //
        .fullDescription("""
            \t\t\t<p>Return the tags for a given tag group ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>tags:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tags_for_tag_group.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input",
                "Configuration data.",
                    ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetTagsForTagGroupNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_tags_for_tag_group", "GET /api/tag-groups/{id}/tags");

    /**
     * Constructor.
     */
    public GetTagsForTagGroupNodeFactory() {
        // Every factory instance hands the same static descriptor to DefaultNodeFactory, so the
        // node definition is built only once per class load, not once per factory.
        super(NODE);
    }
}
