/*
 * Builds the node's configuration tab as a four-row grid, each row holding a label, an empty
 * spacer and an input: beta header, thread id, message id and result format. The dialog keeps its
 * own settings object as a buffer between the widgets and NodeSettings. loadSettingsFrom fills
 * that buffer from stored settings and then pushes its values into the widgets. saveSettingsTo
 * copies the widget values back into the buffer, validates them and only then writes them, so an
 * empty thread or message id stops the save with an InvalidSettingsException.
 */
package com.bratavan.nodes.openai.v1.operation.deletemessage;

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

class DeleteMessageNodeDialog extends NodeDialogPane {

    /**
     * Buffer shared by both directions: loadSettingsFrom reads stored values into it before
     * filling the widgets, and saveSettingsTo overwrites it from the widgets before writing.
     */
    private final DeleteMessageNodeSettings nodeSettings;
    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private JTextField messageId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteMessageNodeDialog() {
        super();
        nodeSettings = new DeleteMessageNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise weightx 1 and HORIZONTAL fill left over from column 2 would
        // stretch the next row's label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0; // line 0

        c.gridx = 0; // column 0
        // Label columns get weight 0, so all extra width goes to the inputs in column 2.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);

        c.gridx++; // column 1
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just for spacing

        c.gridx++; // column 2
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo is not editable by default, so the user can only pick one of
        // OPEN_AI_BETA_VALUES.
        openAIBeta = new JComboBox<>(DeleteMessageNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        c.gridy++; // line 1

        c.gridx = 0; // column 0
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);

        c.gridx++; // column 1
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just for spacing

        c.gridx++; // column 2
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // 30 columns sets the preferred width only; the HORIZONTAL fill above lets the field grow
        // with the dialog.
        threadId = new JTextField(30);
        panel.add(threadId, c);

        c.gridy++; // line 2

        c.gridx = 0; // column 0
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton messageIdLabel = new LabelButton("Message Id:");
        panel.add(messageIdLabel, c);

        c.gridx++; // column 1
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just for spacing

        c.gridx++; // column 2
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        messageId = new JTextField(30);
        panel.add(messageId, c);

        c.gridy++; // line 3

        c.gridx = 0; // column 0
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++; // column 1
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just for spacing

        c.gridx++; // column 2
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Items are mapper objects, not strings; the renderer below decides the shown text, and
        // only identifier() is stored.
        resultFormat = new JComboBox<>(DeleteMessageNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++; // line 4

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.messageId(messageId.getText());
        // Only the mapper's identifier is kept; getResponseMapper turns it back into a mapper when
        // loading or executing.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty text field (getText gives "", which fails
        // the isEmpty check) throws and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // For a non-editable combo, a value that is not in the list leaves the current selection
        // unchanged.
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        // A null id, the default for a fresh node, shows as an empty field.
        threadId.setText(nodeSettings.threadId());
        messageId.setText(nodeSettings.messageId());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
