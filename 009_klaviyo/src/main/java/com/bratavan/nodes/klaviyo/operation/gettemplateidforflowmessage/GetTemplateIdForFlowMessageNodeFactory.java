/*
 * Defines a node that sends one GET request for the template linked to a flow message. One static
 * DefaultNode definition declares the node's name, description, configuration input port, result
 * table and configuration output port that passes the input through. Configure and execute are
 * delegated to HttpRequestNodeModel, and the request itself comes from the parameters class in
 * this package.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplateidforflowmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTemplateIdForFlowMessageNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once when the class loads and is shared across instances. The
     * keywords make the node findable by its operation name and by its HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Template Id for Flow Message")
            .icon("../../node.png").shortDescription("Get Template ID for Flow Message").fullDescription("""
            			<p>Returns the ID of the related template<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>templates:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_template_id_for_flow_message.json">OpenAPI Spec</a></p>
            """).sinceVersion(5, 9, 0).ports(ports -> ports.addInputPort("Configuration Input",
                    "Configuration data.", ConfigPortObject.TYPE).addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            """
                                    Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetTemplateIdForFlowMessageNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_template_id_for_flow_message", "GET /api/flow-messages/{id}/relationships/template");

    public GetTemplateIdForFlowMessageNodeFactory() {
        // Passes the prebuilt static definition to the superclass instead of building a new one
        // for each instance.
        super(NODE);
    }

}
