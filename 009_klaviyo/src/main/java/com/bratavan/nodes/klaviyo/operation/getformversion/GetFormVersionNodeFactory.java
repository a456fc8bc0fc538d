/*
 * Declares the node that fetches one form version by ID. It builds a single static definition that
 * joins the dialog settings in GetFormVersionNodeParameters to the shared configure and execute
 * steps of HttpRequestNodeModel. The node takes a configuration port and emits a result table. It
 * also emits the unchanged configuration on a second output so nodes can be chained in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.getformversion;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFormVersionNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. Ports are added in
     * call order: the configuration input, then the result table, then the configuration output.
     * The keywords repeat the operation ID and the HTTP method with its path, so the node can be
     * found by either.
     */
    private static final DefaultNode NODE =
            DefaultNode.create()
                    .name("Get Form Version")
                    .icon("../../node.png")
                    .shortDescription("Get Form Version")
                    .fullDescription("""
                            			<p>Get the form version with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>forms:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_form_version.json">OpenAPI Spec</a></p>
                            \
                            """)
                    .sinceVersion(5, 9, 0)
                    .ports(
                            ports ->
                                    ports
                                            .addInputPort(
                                                    "Configuration Input",
                                                    "Configuration data.",
                                                    ConfigPortObject.TYPE)
                                            .addOutputTable(
                                                    "Result",
                                                    "Result of the request depending on the selected <b>Result Format</b>.")
                                            .addOutputPort(
                                                    "Configuration Output",
                                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                                    ConfigPortObject.TYPE))
                    .model(
                            model ->
                                    model.parametersClass(GetFormVersionNodeParameters.class)
                                            .configure(HttpRequestNodeModel::configure)
                                            .execute(HttpRequestNodeModel::execute))
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords("get_form_version", "GET /api/form-versions/{id}");

    /**
     * Holds no state of its own; each factory instance just passes the one shared definition to
     * the superclass.
     */
    public GetFormVersionNodeFactory() {
        super(NODE);
    }
}
