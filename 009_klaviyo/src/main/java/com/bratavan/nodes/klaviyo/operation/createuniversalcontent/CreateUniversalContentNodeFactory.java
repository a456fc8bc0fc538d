/*
 * Defines a workflow node that sends a POST request to the template universal content endpoint. It
 * takes configuration through one input port and returns a result table plus the same
 * configuration on a passthrough output, so several such nodes can be chained. Configure and
 * execute are delegated to the shared HttpRequestNodeModel, which reads its settings from
 * CreateUniversalContentNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createuniversalcontent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CreateUniversalContentNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords let node
     * search find it by operation id and by HTTP method and route.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Create Universal Content")
        .icon("../../node.png")
        .shortDescription("Create Universal Content")
        .fullDescription("\t\t\t<p>Create universal content. Currently supported block types are: <tt>button</tt>, <tt>drop_shadow</tt>, <tt>horizontal_rule</tt>, <tt>html</tt>, <tt>image</tt>, <tt>spacer</tt>, and <tt>text</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>templates:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_universal_content.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(p -> p
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(CreateUniversalContentNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_universal_content", "POST /api/template-universal-content");

    /**
     * Hands the shared static definition to DefaultNodeFactory, which derives ports, dialog and
     * model from it.
     */
    public CreateUniversalContentNodeFactory() {
        super(NODE);
    }

}
