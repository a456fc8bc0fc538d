/*
 * Describes a KNIME node that updates a template by sending a PATCH request. One static node
 * definition holds the dialog text, the ports and the model hooks, and the factory hands that
 * definition to its superclass. The configure and execute steps are delegated to
 * HttpRequestNodeModel, which works from the settings declared in UpdateTemplateNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.updatetemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory of the node.
 */
public final class UpdateTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The input port and the second output port
     * both use ConfigPortObject.TYPE, so the configuration can pass through unchanged to the next
     * node in a chain.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Template")
        .icon("../../node.png")
        .shortDescription("Update Template")
        .fullDescription("""
                \t\t\t<p>Update a template with the given template ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>templates:write</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_template.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UpdateTemplateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("update_template", "PATCH /api/templates/{id}");

    /**
     * Only passes the shared NODE definition to DefaultNodeFactory, so instances hold no state of
     * their own.
     */
    public UpdateTemplateNodeFactory() {
        super(NODE);
    }
}
