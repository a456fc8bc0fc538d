/*
 * Declares a workflow node that sends a GET request to the /stats path for counts, optionally
 * limited to one project. One static node description gives the name, icon, ports and search
 * keywords. It points the model at GetStatsNodeParameters and at the shared configure and execute
 * steps of HttpRequestNodeModel, so this class only describes the node and carries no request
 * logic.
 */
package com.bratavan.nodes.runner.operation.getstats;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The factory is final and keeps no state; the platform creates it through the public no-argument
 * constructor and takes everything else from NODE.
 */
@SuppressWarnings("restriction")
public final class GetStatsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance, so the node's
     * description, ports and keywords cannot change while the class is loaded.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                                                        .name("Get Stats")
                                                        .icon("../../node.png")
                                                        .shortDescription("Get counts, optionally scoped to a " +
                                                                                  "single project.")
                                                        .fullDescription("\n")
                                                        .sinceVersion(5, 9, 0)
                                                        .ports(ports -> {
                                                            // Port order fixes the port indices: one
                                                            // configuration input, then the result table as
                                                            // output 0 and the unchanged configuration as output
                                                            // 1, so nodes can be chained on the configuration
                                                            // line while the table goes elsewhere.
                                                            ports.addInputPort("Configuration Input",
                                                                               "Configuration data.",
                                                                               ConfigPortObject.TYPE)
                                                                    .addOutputTable("Result",
                                                                                    "Result of the request depending on the selected <b>Result Format</b>.")
                                                                    .addOutputPort("Configuration Output",
                                                                                   "Configuration data (this is the "
                                                                                           + "same as the input "
                                                                                           + "port; it is provided as "
                                                                                           + "passthrough for " +
                                                                                           "sequentially chaining " +
                                                                                           "nodes to declutter your "
                                                                                           + "workflow connections)"
                                                                                           + ".",
                                                                                   ConfigPortObject.TYPE);
                                                        })
                                                        .model(model -> {
                                                            // Binding GetStatsNodeParameters is what makes the
                                                            // shared configure and execute methods send GET
                                                            // /stats with the optional project filter; binding
                                                            // another class would send a different operation.
                                                            model.parametersClass(GetStatsNodeParameters.class)
                                                                    .configure(HttpRequestNodeModel::configure)
                                                                    .execute(HttpRequestNodeModel::execute);
                                                        })
                                                        .nodeType(NodeFactory.NodeType.Other)
                                                        .keywords("GetStats", "GET /stats");

    /**
     * Hands the prebuilt NODE to DefaultNodeFactory; nothing is set up per instance.
     */
    public GetStatsNodeFactory() {
        super(NODE);
    }
}
