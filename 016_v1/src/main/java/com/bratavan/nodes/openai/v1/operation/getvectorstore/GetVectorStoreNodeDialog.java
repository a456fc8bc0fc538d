/*
 * Edits the three settings of a GET request for one vector store: the OpenAI-Beta header value,
 * the vector store id and the result format. The constructor builds a single Options tab and keeps
 * its two combo boxes and one text field in fields. loadSettingsFrom fills a private settings
 * object from the stored settings and pushes its values into those components. saveSettingsTo does
 * the reverse and validates before anything is written.
 */
package com.bratavan.nodes.openai.v1.operation.getvectorstore;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetVectorStoreNodeDialog extends NodeDialogPane {

    /**
     * Go-between for the stored node settings and the components. Every load and every save sets
     * all three of its values, so nothing carries over between calls.
     */
    private final GetVectorStoreNodeSettings nodeSettings = new GetVectorStoreNodeSettings();

    private JComboBox<String> openAIBeta;
    private JTextField vectorStoreId;
    private JComboBox<ResponseMapper> resultFormat;

    GetVectorStoreNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every row. Each block resets gridx to 0 and ends
        // with gridy++, so the rows stack in order. Without the increment, the next row would land
        // on top of the previous one.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
            panel.add(openAIBetaLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills column 1, so each row keeps the same three-column shape and
            // the controls share column 2.
            panel.add(new JLabel(""), c);
            c.gridx++;
            // Only the control column gets horizontal weight, so extra width goes to the inputs
            // and labels stay at their preferred size.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            openAIBeta = new JComboBox<>(GetVectorStoreNodeSettings.OPEN_AI_BETA_VALUES);
            panel.add(openAIBeta, c);
            c.gridy++;
        }
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton vectorStoreIdLabel = new LabelButton("Vector Store Id:");
            panel.add(vectorStoreIdLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            vectorStoreId = new JTextField(30);
            panel.add(vectorStoreId, c);
            c.gridy++;
        }
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The items are ResponseMapper objects, not strings. The renderer decides how each one
            // is shown, and on save the selection is turned back into its identifier.
            resultFormat = new JComboBox<>(GetVectorStoreNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) //
            throws InvalidSettingsException {
        nodeSettings.openAIBeta(((String) openAIBeta.getSelectedItem()));
        nodeSettings.vectorStoreId(vectorStoreId.getText());
        // The cast relies on a selection being present. The box is filled from MAPPERS and is not
        // editable, so it holds one of those mappers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before saving. An empty vector store id therefore throws
        // InvalidSettingsException and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) //
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // A stored value that is not among OPEN_AI_BETA_VALUES leaves the selection unchanged,
        // because a non-editable JComboBox ignores items it does not contain.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        vectorStoreId.setText(nodeSettings.vectorStoreId());
        // getResponseMapper throws if the stored identifier matches none of MAPPERS, and that
        // exception is not caught here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
