/*
 * Registers the node that sends a partial update for one case. It declares a configuration input,
 * a result table and a configuration output, and binds the settings to
 * CasesPartialUpdateNodeParameters. Configure and execute go to the shared HttpRequestNodeModel,
 * so the request itself comes from the parameters class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casespartialupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class CasesPartialUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * The node is built once when the class loads and is shared by every factory instance. The two
     * keywords carry the operation id and the HTTP method with its path.
     */
    private static final DefaultNode NODE =
        DefaultNode.create()
            .name("Cases Partial Update")
            .icon("../../node.png")
            .shortDescription(
                """
                """
            )
            .fullDescription(
                """
                Partially update a case (review_status only). Requires staff user.
                """
            )
            .sinceVersion(5, 9, 0)
            .ports(
                ports ->
                    ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                        "Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE
                    )
            )
            .model(
                model ->
                    model
                        .parametersClass(CasesPartialUpdateNodeParameters.class)
                        .configure(HttpRequestNodeModel::configure)
                        .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("api_cases_partial_update", "PATCH /api/cases/{id}/");

    public CasesPartialUpdateNodeFactory() {
        // The factory adds nothing of its own; all behaviour comes from the shared node
        // description.
        super(NODE);
    }
}
