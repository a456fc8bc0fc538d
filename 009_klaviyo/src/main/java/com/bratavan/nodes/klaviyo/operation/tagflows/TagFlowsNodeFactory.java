/*
 * Defines the KNIME node for a POST request that attaches a tag to flows, and hands it to the
 * framework through the constructor. The node takes configuration in and emits a result table plus
 * the same configuration type out. Configure and execute both run through HttpRequestNodeModel,
 * and TagFlowsNodeParameters provides the request details.
 */
package com.bratavan.nodes.klaviyo.operation.tagflows;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Tag Flows API operation.
 */
public final class TagFlowsNodeFactory extends DefaultNodeFactory {

    /**
     * Created once during class initialisation and shared by all instances. The keywords repeat
     * the operation id "tag_flows" and the POST path that TagFlowsNodeParameters also uses.
     */
    private static final DefaultNode NODE =
            DefaultNode.create()
                    .name("Tag Flows")
                    .icon("../../node.png")
                    .shortDescription("Tag Flows")
                    .fullDescription("""
			<p>Associate a tag with one or more flows. Any flow cannot be associated with more than <b>100</b> tags.</p>
<p>Use the request body to pass in the ID(s) of the flow(s) that will be associated with the tag.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>flows:write</tt>
<tt>tags:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/tag_flows.json">OpenAPI Spec</a></p>
""")
                    .sinceVersion(5, 9, 0)
                    .ports(ports -> ports
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE))
                    .model(model -> model
                            .parametersClass(TagFlowsNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute))
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords("tag_flows", "POST /api/tags/{id}/relationships/flows");

    /**
     * Hands the prebuilt static definition to DefaultNodeFactory; nothing is configured per
     * instance.
     */
    public TagFlowsNodeFactory() {
        super(NODE);
    }
}
