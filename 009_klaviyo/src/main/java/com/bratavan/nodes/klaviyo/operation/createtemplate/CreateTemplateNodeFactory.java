/*
 * Declares a KNIME node that sends a POST to the templates endpoint, defined by a single static
 * DefaultNode. Settings come from CreateTemplateNodeParameters, while configure and execute are
 * delegated to the shared HttpRequestNodeModel methods, which build and run the request from those
 * settings. The node takes a configuration port and returns a result table together with the
 * unchanged configuration, so further nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.createtemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class for the Create Template node
 */
public final class CreateTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load; its port order of configuration in, result table and
     * configuration passthrough matches the create-tag-group node, and the keywords hold the
     * operation id plus method and path for search.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Template")
        .icon("../../node.png")
        .shortDescription("Create Template")
        .fullDescription("""
			\t\t\t<p>Create a new HTML or drag-and-drop template.</p>
			<p>If there are 1,000 or more templates in an account, creation will fail as there is a limit of 1,000 templates
			that can be created via the API.</p>
			<p>Request specific fields using <a href="https://developers.klaviyo.com/en/reference/api_overview#sparse-fieldsets">sparse fieldsets</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>templates:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_template.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(CreateTemplateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_template", "POST /api/templates");

    /**
     * Hands the shared definition to DefaultNodeFactory, so every instance describes the same node
     * and keeps no state of its own.
     */
    public CreateTemplateNodeFactory() {
        super(NODE);
    }
}
