/*
 * Defines a workflow node that sends a POST to the form values reports endpoint and outputs the
 * response as a table. The static node definition fixes the name, description, ports and search
 * keywords. It hands configure and execute to the shared HTTP request model, which reads its
 * settings from QueryFormValuesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.queryformvalues;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The configuration port object comes in on the only input and goes out unchanged on the second
 * output. This lets request nodes be chained on one configuration connection, while the first
 * output holds the mapped response table.
 */
public final class QueryFormValuesNodeFactory extends DefaultNodeFactory {

    // @formatter:off
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Query Form Values")
            .icon("../../node.png")
            .shortDescription("Query Form Values")
            .fullDescription("""
                \t\t\t<p>Returns the requested form analytics values data.<br/><br/><i>\
                Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>2/m</tt><br/>Daily: <tt>225/d</tt></p>
                <p><b>Scopes:</b>
                <tt>forms:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_form_values.json">OpenAPI Spec</a></p>
                """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(QueryFormValuesNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("query_form_values", "POST /api/form-values-reports");
    // @formatter:on

    public QueryFormValuesNodeFactory() {
        // Every instance is built from the single static definition, so port or parameter class
        // changes apply to all instances of this node.
        super(NODE);
    }

}
