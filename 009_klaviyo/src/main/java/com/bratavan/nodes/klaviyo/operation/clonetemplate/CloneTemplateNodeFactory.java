/*
 * Declares the KNIME node that clones a template. One static DefaultNode description holds the
 * name, help text, ports and keywords, and the constructor passes it to DefaultNodeFactory.
 * CloneTemplateNodeParameters builds the request, and the shared HttpRequestNodeModel configure
 * and execute steps send it.
 */
package com.bratavan.nodes.klaviyo.operation.clonetemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class that wires the node description together.
 */
public final class CloneTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class initialisation and reused by every factory instance, so a change here
     * affects every copy of the node.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode.create() //
        .name( "Clone Template" ) //
        .icon( "../../node.png" ) //
        .shortDescription( "Clone Template" ) //
        .fullDescription( """
			\t\t\t<p>Create a clone of a template with the given template ID.</p>
			<p>If there are 1,000 or more templates in an account, cloning will fail as there is a limit of 1,000 templates
			that can be created via the API.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>templates:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/clone_template.json">OpenAPI Spec</a></p>
			""" ) //
        .sinceVersion( 5, 9, 0 ) //
        .ports( ports -> {
            // The outputs are the result table followed by the unchanged configuration, which lets
            // several request nodes be chained on one configuration.
            ports //
            .addInputPort( "Configuration Input", "Configuration data.", ConfigPortObject.TYPE ) //
            .addOutputTable( "Result", "Result of the request depending on the selected <b>Result Format</b>." ) //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE);
        }) //
        .model( model -> {
            // Only the parameters class is specific to this node; configure and execute are shared
            // HttpRequestNodeModel methods.
            model
                    .parametersClass(CloneTemplateNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute);
        }) //
        .nodeType( NodeFactory.NodeType.Other ) //
        .keywords( "clone_template", "POST /api/template-clone" );

    public CloneTemplateNodeFactory() {
        super( NODE );
    }

}
