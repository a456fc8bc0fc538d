/*
 * Builds the single Options tab of a node dialog, with a JSON editor for the request body and a
 * combo box of response mappers, and moves values between those widgets and a
 * CreateModerationNodeSettings object. When the dialog opens, loadSettingsFrom fills the settings
 * object from stored settings and then copies its values into the widgets. On apply,
 * saveSettingsTo copies the widget values back into the same object, validates it and writes it
 * out. Between those two calls the widgets hold the live state and the settings object only stages
 * values.
 */
package com.bratavan.nodes.openai.v1.operation.createmoderation;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateModerationNodeDialog extends NodeDialogPane {

    /**
     * Staging copy shared by load and save; every load overwrites both of its values, so nothing
     * carries over between dialog openings except through the stored settings.
     */
    private final CreateModerationNodeSettings nodeSettings;

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;


    CreateModerationNodeDialog() {
        nodeSettings = new CreateModerationNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each cell sets weightx, fill and
        // anchor again before it is added; a cell that skipped this would inherit the previous
        // cell's values.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;


        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so both rows keep the same three columns:
        // label, spacer, field.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the field column gets weight 1, so extra width goes to the editor and the combo box
        // while the labels keep their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle("text/json");
        bodyTextArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(bodyTextArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);


        c.gridy++;


        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var resultFormatL = new LabelButton("Result Format:");
        panel.add(resultFormatL, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same instances as MAPPERS, which lets loadSettingsFrom select an
        // entry by passing the object that getResponseMapper returns.
        this.resultFormat = new JComboBox<>(CreateModerationNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Editor text is stored exactly as typed; nothing here checks that it is JSON.
        nodeSettings.body(body.getTextArea().getText());

        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result format throws
        // InvalidSettingsException and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());

        // If the stored result format matches no mapper identifier, getResponseMapper throws
        // NoSuchElementException and no selection is made.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
