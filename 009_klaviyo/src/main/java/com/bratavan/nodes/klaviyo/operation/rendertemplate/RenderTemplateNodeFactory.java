/*
 * Declares the workflow node that renders an email template by posting to the Klaviyo
 * template-render endpoint. One static node description is built at class load and handed to the
 * framework factory. It joins a configuration input port to a result table and a passthrough
 * configuration output. Configure and execute are delegated to the shared HTTP request model. That
 * model takes the request details and the result mapping from RenderTemplateNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.rendertemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Render Template" node.
 * 
 */
public final class RenderTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * Shared by all factory instances. The result table's columns depend on the Result Format
     * chosen in the parameters. The keywords let the node be found either by its operation id or
     * by its HTTP method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Render Template")
        .icon("../../node.png")
        .shortDescription("Render Template")
        .fullDescription("""
            			<p>Render a template with the given template ID and context attribute. Returns the AMP, HTML, and plain text versions of the email template.</p>
            <p><b>Request body parameters</b> (nested under <tt>attributes</tt>):</p>
            <ul>
            <li>
            <p><tt>return_fields</tt>: Request specific fields using <a href="https://developers.klaviyo.com/en/reference/api_overview#sparse-fieldsets">sparse fieldsets</a>.</p>
            </li>
            <li>
            <p><tt>context</tt>: This is the context your email template will be rendered with. You must pass in a <tt>context</tt> object as a JSON object.</p>
            </li>
            </ul>
            <p>Email templates are rendered with contexts in a similar manner to Django templates. Nested template variables can be referenced via dot notation. Template variables without corresponding <tt>context</tt> values are treated as <tt>FALSE</tt> and output nothing.</p>
            <p>Ex. <tt>{ &quot;name&quot; : &quot;George Washington&quot;, &quot;state&quot; : &quot;VA&quot; }</tt><br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>templates:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/render_template.json">OpenAPI Spec</a></p>
            			""")
        .sinceVersion(5, 9, 0)        
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as\
                 passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(RenderTemplateNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("render_template", "POST /api/template-render");

	/**
	 * Constructor.
	 */
	public RenderTemplateNodeFactory() {
		// The factory keeps no state beyond the description passed here.
		super(NODE);
	}

}
