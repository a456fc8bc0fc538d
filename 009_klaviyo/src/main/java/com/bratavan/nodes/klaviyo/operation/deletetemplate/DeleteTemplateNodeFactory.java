/*
 * Defines, once, the node that deletes a single template through a remote HTTP API. It wires a
 * configuration input to a result table and to a configuration passthrough output. It binds
 * DeleteTemplateNodeParameters as its settings and delegates configure and execute to the shared
 * HttpRequestNodeModel methods. Every request detail therefore lives in the parameters class, not
 * here.
 */
package com.bratavan.nodes.klaviyo.operation.deletetemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class DeleteTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load; all factory instances reuse this definition, and the keywords
     * let users find the node by operation id or by the method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Delete Template")
            .icon("../../node.png")
            .shortDescription("Delete Template")
            .fullDescription("""
        			<p>Delete a template with the given template ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
        <p><b>Scopes:</b>
        <tt>templates:write</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_template.json">OpenAPI Spec</a></p>
        		""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(DeleteTemplateNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("delete_template", "DELETE /api/templates/{id}");

    /**
     * Passes the shared NODE to the base class; there is no per-instance setup.
     */
    public DeleteTemplateNodeFactory() {
        super(NODE);
    }
}
