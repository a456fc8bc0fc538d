/*
 * Declares the "Admin Create Developer Key" node. It sends the POST request described by
 * AdminCreateDeveloperKeyNodeParameters through the shared HttpRequestNodeModel configure and
 * execute methods. It takes a configuration input and emits the result table first and the
 * unchanged configuration second, so further request nodes can be chained after it.
 */
package com.bratavan.nodes.deepl.v2.operation.admincreatedeveloperkey;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AdminCreateDeveloperKeyNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Admin Create Developer Key") //
                    .icon("../../node.png") //
                    .shortDescription("Create a developer key as an admin") //
                    .fullDescription("\n") //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result", "Result of the request depending on the selected "
                                    + "<b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    "Configuration data (this is the same as the input port; it is provided as "
                                            + "passthrough for sequentially chaining nodes to declutter your "
                                            + "workflow " + "connections).",
                                    ConfigPortObject.TYPE)) //
                    .model(model -> model //
                            .parametersClass(AdminCreateDeveloperKeyNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords(new String[] { "adminCreateDeveloperKey", "POST /v2/admin/developer-keys" });

    public AdminCreateDeveloperKeyNodeFactory() {
        super(NODE);
    }
}
