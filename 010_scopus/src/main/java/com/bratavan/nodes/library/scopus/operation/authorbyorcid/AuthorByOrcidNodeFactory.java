/*
 * Defines the author-by-ORCID node as one static definition built at class load. The node sends
 * GET /author/orcid/{orcid}. It takes a configuration port as input. It emits a result table and
 * passes the same configuration through on a second output port, so nodes can be chained. Settings
 * come from AuthorByOrcidNodeParameters. Configure and execute are handed to the shared
 * HttpRequestNodeModel methods, so this class holds no request logic of its own.
 */
package com.bratavan.nodes.library.scopus.operation.authorbyorcid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class AuthorByOrcidNodeFactory extends DefaultNodeFactory {

// ======================== NODE DEFINITION =========================================

    private static final DefaultNode NODE =
            DefaultNode.create()

                    // Labels
                    .name("Author by Orcid") //
                    .icon("../../node.png") //
                    .shortDescription("Retrieve author profile by ORCID\n") //
                    .fullDescription("Retrieve author profile by ORCID\n") //
                    .sinceVersion(5, 12, 0) //
                    .ports(ports -> ports //
                            .addInputPort( //
                                    "Configuration Input", //
                                    "Configuration data.", //
                                    ConfigPortObject.TYPE) //
                            .addOutputTable( //
                                    "Result", //
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort( //
                                    "Configuration Output", //
                                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                                    ConfigPortObject.TYPE)) //

                    // Model
                    .model(model -> model //
                            .parametersClass(AuthorByOrcidNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("authorByOrcid", "GET /author/orcid/{orcid}")
                    ;

    /**
     * Hands the shared static NODE to DefaultNodeFactory, so every factory instance describes the
     * same node.
     */
    public AuthorByOrcidNodeFactory() {
        super(NODE);
    }

}
