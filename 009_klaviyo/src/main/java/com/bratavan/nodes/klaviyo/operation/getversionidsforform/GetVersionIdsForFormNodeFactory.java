/*
 * Defines the "Get Version Ids for Form" node as one static DefaultNode and hands it to the
 * superclass. The node has a configuration input port, a result table and a configuration output
 * port that passes the input through. Settings come from GetVersionIdsForFormNodeParameters.
 * Configure and execute are both delegated to the shared static methods of HttpRequestNodeModel,
 * so this factory holds no request logic of its own. The keywords add the operation id and the
 * HTTP method and path as extra search terms beyond the words in the node name.
 */
package com.bratavan.nodes.klaviyo.operation.getversionidsforform;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory for the "Get Version Ids for Form" node.
 */
public final class GetVersionIdsForFormNodeFactory
    extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Get Version Ids for Form") //
        .icon("../../node.png") //
        .shortDescription("Get Version IDs for Form")
        .fullDescription("""
            \t\t\t<p>Get the IDs of the form versions for the given form.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>forms:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_version_ids_for_form.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result", //
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                """
                    Configuration data (this is the same as the input port; it is provided as \
                    passthrough for sequentially chaining nodes to declutter your workflow connections).\
                    """,
                ConfigPortObject.TYPE)) //
        .model(m -> m //
            .parametersClass(GetVersionIdsForFormNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        // comma-separated search tags in addition to node-name words
        .keywords("get_version_ids_for_form", "GET /api/forms/{id}/relationships/form-versions");

    /**
     * Creates a new instance.
     */
    public GetVersionIdsForFormNodeFactory() {
        // Every instance passes the same static NODE, so all instances share one definition, built
        // once when the class loads.
        super(NODE);
    }
}
