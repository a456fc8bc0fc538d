/*
 * Declares a workflow node that sends a GET request to the /settings path and turns the reply into
 * a table. One static node description gives the name, icon, ports and search keywords. It points
 * the model at GetSettingsNodeParameters and at the shared configure and execute steps of
 * HttpRequestNodeModel, so this class holds no request logic of its own.
 */
package com.bratavan.nodes.runner.operation.getsettings;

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
public final class GetSettingsNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance, so the node's
     * description and ports cannot change while the class is loaded.
     */
    private static final DefaultNode NODE = DefaultNode.create()
                                                        .name("Get Settings")
                                                        .icon("../../node.png")
                                                        .shortDescription("Get global Runner settings.")
                                                        .fullDescription("\n")
                                                        .sinceVersion(5, 9, 0)
                                                        .ports(ports -> {
                                                            // Port order fixes the port indices: one
                                                            // configuration input, then the result table as
                                                            // output 0 and the unchanged configuration as output
                                                            // 1, which lets several nodes be chained along the
                                                            // configuration line.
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
                                                            // Binding this parameters class is what makes the
                                                            // shared configure and execute methods build the GET
                                                            // /settings request; binding another class here
                                                            // would send a different operation.
                                                            model.parametersClass(GetSettingsNodeParameters.class)
                                                                    .configure(HttpRequestNodeModel::configure)
                                                                    .execute(HttpRequestNodeModel::execute);
                                                        })
                                                        .nodeType(NodeFactory.NodeType.Other)
                                                        .keywords("GetSettings", "GET /settings");

    /**
     * Hands the prebuilt NODE to DefaultNodeFactory; nothing is set up per instance.
     */
    public GetSettingsNodeFactory() {
        super(NODE);
    }
}
