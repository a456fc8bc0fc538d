/*
 * Builds the Swing options tab for the create-message node and moves values between its widgets
 * and a private CreateMessageNodeSettings instance. createOptionsPanel lays out four rows: beta
 * header, thread id, JSON body and result format. Each row has a label, an empty spacer and a
 * field on a three-column GridBagLayout. loadSettingsFrom fills the holder from stored settings
 * and then pushes its values into the widgets. saveSettingsTo goes the other way and validates
 * before writing.
 */
package com.bratavan.nodes.openai.v1.operation.createmessage;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateMessageNodeDialog extends NodeDialogPane {

    /**
     * Used only to stage values between the widgets and the NodeSettings objects; it is refilled
     * on every load.
     */
    private final CreateMessageNodeSettings nodeSettings = new CreateMessageNodeSettings();

    private JComboBox<String> openAIBeta;
    private JTextField threadId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * createOptionsPanel assigns all widget fields, so it must run before the framework calls
     * loadSettingsFrom or saveSettingsTo.
     */
    CreateMessageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; values left over from the previous add would otherwise carry into the next
        // cell.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // OpenAI-Beta
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var openAIBetaLabel = new LabelButton("OpenAI Beta:");
        panel.add(openAIBetaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so every field lands in column 2 and the rows stay
        // aligned.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the field column gets weightx 1, so extra dialog width goes to the fields and not
        // the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the fixed OPEN_AI_BETA_VALUES array, so the user can pick only those
        // values.
        openAIBeta = new JComboBox<>(CreateMessageNodeSettings.OPEN_AI_BETA_VALUES);
        panel.add(openAIBeta, c);

        // Thread ID
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var threadIdLabel = new LabelButton("Thread Id:");
        panel.add(threadIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns set only the preferred width; horizontal fill lets the field stretch.
        threadId = new JTextField(30);
        panel.add(threadId, c);

        // Body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        // With horizontal fill and no vertical weight, the body editor keeps its preferred height
        // of 300 pixels.
        c.fill = GridBagConstraints.HORIZONTAL;
        final var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        // JSON highlighting only affects display; conformance is checked by validateSettings
        // against the schema.
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds ResponseMapper objects; the renderer supplies their display text.
        resultFormat = new JComboBox<>(CreateMessageNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Empty hook, called at the end of loadSettingsFrom.
     */
    private void updateComponents() {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
        nodeSettings.threadId(threadId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Stores the mapper's identifier, not the object; getResponseMapper maps it back when the
        // dialog is loaded again.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so invalid input raises InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into the holder first fills absent keys with defaults before any widget is set.
        nodeSettings.loadSettingsFrom(settings);
        openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
        threadId.setText(nodeSettings.threadId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper, so the dialog fails to open in that case.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
