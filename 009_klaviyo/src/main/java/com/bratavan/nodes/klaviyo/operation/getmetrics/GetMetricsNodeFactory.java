/*
 * Describes a node that sends a GET request to the metrics endpoint. The static NODE definition
 * wires GetMetricsNodeParameters in as the settings class. It delegates configure and execute to
 * the shared HttpRequestNodeModel methods, which do the request work. It declares one
 * configuration input, a result table and a configuration output that passes the input through
 * unchanged. Because NODE is static, every factory instance hands the same definition to the
 * superclass.
 */
package com.bratavan.nodes.klaviyo.operation.getmetrics;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the node factory of the {@code Get Metrics} node.</p>
 */
@SuppressWarnings("restriction")
public final class GetMetricsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads. The keywords let users find the node either by its
     * operation id or by its method and path. The full description is HTML shown in the node
     * documentation.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Metrics")
            .icon("../../node.png")
            .shortDescription("Get Metrics")
            .fullDescription("\t\t\t<p>Get all metrics in an account.</p>\n"
                    + "<p>Requests can be filtered by the following fields:\n"
                    + "integration <tt>name</tt>, integration <tt>category</tt></p>\n"
                    + "<p>Returns a maximum of 200 results per page.<br/><br/><i>Rate limits</i>:<br/>"
                    + "Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>metrics:read</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metrics.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports //
                    .addInputPort(
                            "Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE) //
                    .addOutputTable(
                            "Result", //
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                            "Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetMetricsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] {"get_metrics", "GET /api/metrics"});

    /**
     * Constructor for {@code Get Metrics} node factory.
     */
    public GetMetricsNodeFactory() {
        // Hands the shared static definition to DefaultNodeFactory; the constructor does no other
        // work.
        super(NODE);
    }

}
