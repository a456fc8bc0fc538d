/*
 * Declares the node that sends a GET request to /api/events/{id}/relationships/metric, which
 * returns the metric linked to an event. A single static DefaultNode holds the node's name, help
 * text, ports, keywords and model wiring, and the constructor passes it to DefaultNodeFactory. The
 * node takes configuration input, produces a result table, and passes the configuration through to
 * a second output. Configure and execute are delegated to HttpRequestNodeModel, which reads
 * GetMetricIdForEventNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidforevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetMetricIdForEventNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by all factory instances. The keywords let
     * users find the node by its operation id or by its method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Metric Id for Event")
        .icon("../../node.png")
        .shortDescription("Get Metric ID for Event")
        .fullDescription("""
                \t\t\t<p>Get a list of related Metrics for an Event<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
                <p><b>Scopes:</b>
                <tt>events:read</tt>
                <tt>metrics:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_metric_id_for_event.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
               .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
               .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model.parametersClass(GetMetricIdForEventNodeParameters.class)
                       .configure(HttpRequestNodeModel::configure)
                       .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"get_metric_id_for_event", "GET /api/events/{id}/relationships/metric"});

    public GetMetricIdForEventNodeFactory()
    {
        // Hands the shared definition to the superclass, which does all further node handling.
        super(NODE);
    }

}
