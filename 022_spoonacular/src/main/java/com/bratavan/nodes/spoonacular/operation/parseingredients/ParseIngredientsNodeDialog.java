/*
 * Builds the node's configuration dialog: one Options tab laid out as a four-row grid for content
 * type, language, body and result format. Values pass through a private settings object.
 * loadSettingsFrom reads the stored settings into it and pushes them into the widgets.
 * saveSettingsTo copies the widgets back, validates and writes it out. The content type and
 * language combos can each be switched off by a checkbox, and updateComponents keeps each combo's
 * enabled state matching its checkbox after every toggle or load.
 */
package com.bratavan.nodes.spoonacular.operation.parseingredients;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class ParseIngredientsNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object shared by load and save; every save overwrites all six values from
     * the widgets first, so nothing carries over between calls.
     */
    private final ParseIngredientsNodeSettings nodeSettings;

    private JComboBox<String> contentType;
    private JCheckBox contentTypeEnabled;
    private JComboBox<String> language;
    private JCheckBox languageEnabled;
    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The widgets are built once here; the combos start enabled and are only synced to their
     * unticked checkboxes when loadSettingsFrom calls updateComponents.
     */
    ParseIngredientsNodeDialog() {
        super();
        this.nodeSettings = new ParseIngredientsNodeSettings();

        this.addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor. Column 0 holds the right-aligned label, column 1 the checkbox or a blank
        // placeholder, and column 2 the field. Only the field gets weightx 1 and horizontal fill,
        // so it takes all spare width.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton contentTypeLabel = new LabelButton("Content Type:");
        panel.add(contentTypeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contentTypeEnabled = new JCheckBox();
        contentTypeEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
        // updateComponents must be called here, or the combo's enabled state would lag behind the
        // checkbox.
        contentTypeLabel.addActionListener(e -> {
            contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(contentTypeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        contentType = new JComboBox<>(ParseIngredientsNodeSettings.CONTENT_TYPE_VALUES);
        panel.add(contentType, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton languageLabel = new LabelButton("Language:");
        panel.add(languageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        languageEnabled = new JCheckBox();
        languageEnabled.addActionListener(e -> updateComponents());
        languageLabel.addActionListener(e -> {
            languageEnabled.setSelected(!languageEnabled.isSelected());
            updateComponents();
        });
        panel.add(languageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        language = new JComboBox<>(ParseIngredientsNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the body field still lands in column 2, aligned with
        // the combos above.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        panel.add(body, c);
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
        resultFormat = new JComboBox<>(ParseIngredientsNodeSettings.MAPPERS);
        // The mapper's own list renderer draws each entry instead of the default toString
        // rendering.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Enables each combo only while its checkbox is ticked; a disabled combo keeps its value, and
     * save still reads it.
     */
    private void updateComponents() {
        contentType.setEnabled(contentTypeEnabled.isSelected());
        language.setEnabled(languageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget value is written, including disabled combos, so the enabled flags alone
        // decide whether the model sends the content type and language.
        nodeSettings.contentType((String) contentType.getSelectedItem());
        nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
        nodeSettings.language((String) language.getSelectedItem());
        nodeSettings.languageEnabled(languageEnabled.isSelected());
        nodeSettings.body(body.getText());
        // The combo is built from the non-empty MAPPERS array and is not editable, so a mapper is
        // selected here; only its identifier string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so a missing result format aborts the save with
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // setSelectedItem on a non-editable combo ignores values not in its list, so a stored
        // content type or language outside the offered choices leaves the current selection.
        contentType.setSelectedItem(nodeSettings.contentType());
        contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
        language.setSelectedItem(nodeSettings.language());
        languageEnabled.setSelected(nodeSettings.languageEnabled());
        body.setText(nodeSettings.body());
        // Looks the mapper up by its stored identifier; an identifier that matches no entry in
        // MAPPERS makes getResponseMapper throw NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Syncs the combo enabled states to the just-loaded checkbox values, because the
        // setSelected calls above fire no action listeners.
        updateComponents();
    }
}
