/*
 * Declares the Laws Delete node by building one static node definition and handing it to the
 * framework base class. The definition has three ports: a configuration input, a result table, and
 * a configuration output that passes the input through so that several request nodes can be
 * chained on one configuration line. Configure and execute are delegated to the shared
 * HttpRequestNodeModel handlers. Those handlers work from LawsDeleteNodeParameters, which supplies
 * the DELETE request and the result mapping.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class LawsDeleteNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance of this factory. The keywords
     * carry the operation id api_laws_delete, which is the same id the parameters class passes to
     * ExtensionResponseMapper when it collects extra result formats. The keywords also carry the
     * method and path, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Laws Delete")
            .icon("../../node.png")
            .shortDescription("ViewSet for individual law sections.")
            .fullDescription("""
                            \t\t\t<p>Lists, retrieves, creates, and updates law sections within law books.
                            Filter by <tt>book_id</tt>, <tt>book__slug</tt>, <tt>book__latest</tt>, or <tt>book__revision_date</tt>.
                            Write operations require authentication.</p>
                            <p>Response shape mirrors the Case API:</p>
                            <ul>
                            <li><b>List</b> (<tt>GET /api/laws/</tt>) returns the summary serializer
                            (<tt>LawListSerializer</tt>), which omits the potentially-large <tt>content</tt>
                            field. Use this for pagination, indexing, and discovery.</li>
                            <li><b>Detail</b> (<tt>GET /api/laws/&lt;id&gt;/</tt>) returns the full
                            <tt>LawSerializer</tt>, including <tt>content</tt>. Use this when the HTML body
                            of a specific section is actually needed.</li>
                            </ul>
                            <p>For whole-dataset access, prefer the data dumps over scripted
                            pagination — see <tt>docs/data-dumps.md</tt>.</p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data "
                                    + "(this is the same as the input port; "
                                    + "it is provided as passthrough for sequentially chaining nodes "
                                    + "to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(LawsDeleteNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"api_laws_delete", "DELETE /api/laws/{id}/"});

    /**
     * A no-argument constructor that passes the shared NODE definition to the base class; the
     * factory keeps no state of its own.
     */
    public LawsDeleteNodeFactory() {
        super(NODE);
    }
}
