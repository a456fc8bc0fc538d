/*
 * Registers a node that fetches the history of journal title changes. Its single static definition
 * wires the configuration input, the result table and the configuration passthrough output to
 * HttpRequestNodeModel's shared configure and execute methods.
 * GetJournalTitleHistoryNodeParameters supplies the settings that build the request.
 */
package com.bratavan.nodes.library.wosjournal.operation.getjournaltitlehistory;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetJournalTitleHistoryNodeFactory
    extends DefaultNodeFactory {

    /**
     * Created once when the class loads and reused by every factory instance. The keywords carry
     * the operation id and the GET path, so a search finds the node by either one.
     */
    private static final DefaultNode NODE =
            DefaultNode.create() //
                    .name("Get Journal Title History")
                    .icon("../../node.png")
                    .shortDescription("Journal title changes by year\n")
                    .fullDescription(
                        """
                        This endpoint provides historical journal title changes by year
                        """)
                    .sinceVersion(5, 12, 0)
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                ConfigPortObject.TYPE) //
                    ) //
                    .model(model -> model //
                            .parametersClass(GetJournalTitleHistoryNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
                    ) //
                    .nodeType(NodeFactory.NodeType.Other)
                    .keywords("getJournalTitleHistory", "GET /journals/history/title")
            ;

    /**
     * Constructor for a new {@link GetJournalTitleHistoryNodeFactory}.
     */
    public GetJournalTitleHistoryNodeFactory() {
        // All node details come from NODE, so the constructor holds no logic of its own.
        super(NODE);
    }

}
