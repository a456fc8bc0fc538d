/*
 * Declares the KNIME node for a PATCH request on template universal content. One static node
 * description holds the name, help text, ports and keywords. It binds
 * UpdateUniversalContentNodeParameters as the settings class and hands configure and execute to
 * the shared HttpRequestNodeModel, so this class adds no request logic of its own. The constructor
 * only passes that description to DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.updateuniversalcontent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateUniversalContentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. There is one
     * configuration input. The outputs are declared with the result table first and the
     * configuration passthrough second.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
        .name("Update Universal Content")//
        .icon("../../node.png") //
        .shortDescription("Update Universal Content") //
        .fullDescription("""
				\t\t\t<p>Update universal content. The <tt>definition</tt> field can only be updated on the following block types at this time: <tt>button</tt>, <tt>drop_shadow</tt>, <tt>horizontal_rule</tt>, <tt>html</tt>, <tt>image</tt>, <tt>spacer</tt>, and <tt>text</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
				<p><b>Scopes:</b>
				<tt>templates:write</tt></p>
				<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_universal_content.json">OpenAPI Spec</a></p>
				""") //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p//
             .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)//
             .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")//
             .addOutputPort("Configuration Output",
                 "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                 ConfigPortObject.TYPE)//
        ).model(m -> m//
            .parametersClass(UpdateUniversalContentNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure)//
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other)//
        .keywords(new String[]{"update_universal_content", "PATCH /api/template-universal-content/{id}"});

    public UpdateUniversalContentNodeFactory() {
        // All node behaviour comes from NODE; the factory keeps no per-instance state.
        super(NODE);
    }

}
