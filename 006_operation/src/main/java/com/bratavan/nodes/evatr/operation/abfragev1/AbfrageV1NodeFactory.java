/*
 * Registers a workflow node called "Abfrage" that sends a POST request to /v1/abfrage. It does
 * this by building one static node description and passing it to the framework's default factory.
 * The description includes the German help text and a table output port. It also includes an
 * optional configuration port group with an input and an output. The node's parameters come from
 * AbfrageV1NodeParameters, and configuring and executing are both delegated to static methods of
 * HttpRequestNodeModel. As a result, this node's own behaviour is only its settings and its port
 * layout.
 */
package com.bratavan.nodes.evatr.operation.abfragev1;

import com.bratavan.nodes.evatr.HttpRequestNodeModel;
import com.bratavan.nodes.evatr.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The class is final, and its only state is the inherited description, so every instance describes
 * the same node.
 */
public final class AbfrageV1NodeFactory extends DefaultNodeFactory {

    /**
     * The description is built once, when the class is initialized, and is shared by all factory
     * instances. Changes to the name, ports, help text or keywords take effect only here.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Abfrage")
            .icon("../../node.png")
            .shortDescription("Abfrage der Gültigkeit einer USt-IdNr. aus einem Mitgliedstaat der EU. ")
            .fullDescription("""
			\t\t\t<p>Es gibt die Möglichkeit der einfachen und qualifizierten Bestätigungsabfrage<br/></p>
			<ul>
			    <li>Die <b>einfache Bestätigungsabfrage</b> gibt nur Gewissheit über die Gültigkeit einer USt-IdNr. Sie wird ausgeführt, wenn die Felder <i>anfragendeUstid</i> und <i>angefragteUstid</i> des Request Body besetzt, aber <i>firmenname</i> oder <i>ort</i> unbesetzt sind. In der Bestätigungsantwort wird der <i>anfrageZeitpunkt</i> und die Gültigkeitsinformation im <i>status</i> zurückgeliefert. Im Fall von Ungültigkeit werden Detailinformationen ggfs. auch über die Felder <i>gueltigAb</i> und <i>gueltigBis</i> geliefert.<br/>
			    </li>
			        <li> Die <b>qualifizierte Bestätigungsbfrage</b> verifiziert die Korrektheit der Firmendaten. Sie wird ausgeführt, wenn zu den Feldern <i>anfragendeUstid</i> und <i>angefragteUstid</i> im Request Body auch mindestens <i>firmenname</i> und <i>ort</i> besetzt sind. Die zusätzlichen Felder <i>strasse</i> und <i>plz</i> sind optional. In der Bestätigungsantwort werden die selben Rückgabewerte wie bei der einfachen Bestätigungsabfrage geliefert und im Fall der Gültigkeit zusätzlich die Vergleichsergebnisse erg... zu den besetzten Feldern der Firmendaten aus dem Request Body. Die Vergleichsergebnisse werden durch Buchstaben wie folgt ausgedrückt:
			        <ul>
			            <li>A = Die Angaben zu <i>angefragteUstid</i> stimmen mit den registrierten Daten überein.</li>
			            <li>B = Die Angaben zu <i>angefragteUstid</i> stimmen mit den registrierten Daten nicht überein.</li>
			            <li>C = Die Angaben zu <i>angefragteUstid</i> wurden nicht angefragt.</li>
			            <li>D = Die Angaben zu <i>angefragteUstid</i> wurden vom EU-Mitgliedsstaat nicht mitgeteilt.</li>
			        </ul>
			    </li>
			</ul>
			<ul>
			    <li>&#128161; Mit folgenden Werten können Testaufrufe mit Beispiel USt-IdNr erfolgen:
			        <ul>
			            <u>einfache Bestätigungsanfrage</u>:<br/>{<br/><b>&#160;"anfragendeUstid":"DE123456789",<br/>&#160;"angefragteUstid":"ATU12345678"</b><br/>}
			        </ul>
			        <ul>
			            <u>qualifizierte Bestätigungsanfrage</u>:<br/>{<br/><b>&#160;"anfragendeUstid":"DE123456789",<br/>&#160;"angefragteUstid":"ATU12345678","<br/>&#160;"firmenname":"Musterhaus GmbH &amp; Co KG",<br/>&#160;"strasse":"Musterstrasse 22",<br/>&#160;"plz":"12345",<br/>&#160;"ort":"musterort"</b><br/>}
			        </ul>
			    </li>
			</ul>
			""")
            .sinceVersion(5, 9, 0)
            .dynamicPorts(port -> {
                // The result port is a fixed port group of BufferedDataTable type, so the node
                // always has a table output. The columns of that table depend on the result format
                // chosen in the parameters.
                port.addOutputPortGroup("table", p -> p
                        .name("Result")
                        .description("Result of the request depending on the selected <b>Result Format</b>.")
                        .fixed(BufferedDataTable.TYPE)
                );
                // This group is optional and accepts only ConfigPortObject. The same group
                // declares both the configuration input and a matching output, so the
                // configuration can be chained from node to node.
                port.addInputAndOutputPortGroup("configuration", p -> p
                        .inputName("Configuration Input")
                        .inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
                        .outputName("Configuration Output")
                        .outputDescription("Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                        .optional()
                        .supportedTypes(ConfigPortObject.TYPE)
                );
            })
            .model(model -> model
                    .parametersClass(AbfrageV1NodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeType.Other)
            .keywords("abfrageV1", "POST /v1/abfrage");


    /**
     * The constructor hands the shared description to DefaultNodeFactory. It does nothing else, so
     * all per-node behaviour must go into the NODE builder.
     */
    public AbfrageV1NodeFactory() {
        super(NODE);
    }

}
