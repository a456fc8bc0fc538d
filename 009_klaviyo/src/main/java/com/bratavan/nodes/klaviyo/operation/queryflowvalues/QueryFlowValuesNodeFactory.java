/*
 * Declares a KNIME node that sends a POST to /api/flow-values-reports and returns flow analytics
 * values. It takes a configuration port object and emits a result table. A second output passes
 * the same configuration through, so several request nodes can be chained. Configure and execute
 * both go to the shared HttpRequestNodeModel, which builds the request from
 * QueryFlowValuesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.queryflowvalues;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory.NodeType;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The factory keeps no state of its own. The node definition is built once in the static NODE
 * field when the class loads, and every factory instance shares it.
 */
public final class QueryFlowValuesNodeFactory extends DefaultNodeFactory {

    /**
     * The node singleton.
     */
    private static final DefaultNode NODE = DefaultNode.create()//
        .name("Query Flow Values") //
        .icon("../../node.png") //
        .shortDescription("Query Flow Values") //
        .fullDescription("\t\t\t<p>Returns the requested flow analytics values data<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>2/m</tt><br/>Daily: <tt>225/d</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_flow_values.json\">OpenAPI Spec</a></p>\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)//
            ) //
        .model(m -> m //
            .parametersClass(QueryFlowValuesNodeParameters.class)        //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
            ) //
        .nodeType(NodeType.Other) //
        .keywords("query_flow_values", "POST /api/flow-values-reports");

    /**
     * Creates a new factory instance.
     */
    public QueryFlowValuesNodeFactory() {
        // Passing the shared definition to DefaultNodeFactory is the only setup needed, so every
        // instance describes the same node.
        super(NODE);
    }

}
