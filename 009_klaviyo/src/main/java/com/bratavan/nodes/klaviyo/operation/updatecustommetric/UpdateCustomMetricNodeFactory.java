/*
 * Declares a KNIME node that updates one custom metric through a single PATCH request. It takes a
 * configuration input and produces a result table plus a passthrough copy of that configuration.
 * The node description ties UpdateCustomMetricNodeParameters to HttpRequestNodeModel, which
 * handles configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.updatecustommetric;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Update Custom Metric" node.
 *
 * Update a custom metric with the given custom metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>15/d</tt>
 */
public final class UpdateCustomMetricNodeFactory
        extends DefaultNodeFactory {

    /**
     * The description is built once when the class loads and is shared by every factory instance.
     * The order of the port calls sets the port positions: the configuration input, then the
     * result table, then the configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Custom Metric")
        .icon("../../node.png")
        .shortDescription("Update Custom Metric")
        .fullDescription("\t\t\t<p>Update a custom metric with the given custom metric ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>15/d</tt></p>\n<p><b>Scopes:</b>\n<tt>metrics:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_custom_metric.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
  .addOutputTable("Result",
            "Result of the request depending on the selected <b>Result Format</b>.")
  .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UpdateCustomMetricNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] {"update_custom_metric","PATCH /api/custom-metrics/{id}"});

    /**
     * Create a new node factory.
     */
    public UpdateCustomMetricNodeFactory() {
        // Hands the shared static description to the base factory, so every instance describes the
        // same node.
        super(NODE);
    }

}
