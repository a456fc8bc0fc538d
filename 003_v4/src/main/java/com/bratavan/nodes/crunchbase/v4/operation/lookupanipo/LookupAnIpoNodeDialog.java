/*
 * Builds the configuration dialog for the IPO lookup node as a single "Options" tab. The tab is a
 * three-column grid: a label, then a checkbox or an empty placeholder, then the input.
 * loadSettingsFrom reads the stored settings into a LookupAnIpoNodeSettings instance, copies its
 * values into the widgets, and then syncs which fields are enabled. saveSettingsTo goes the other
 * way: it copies the widgets into that instance, validates it, and only then writes it out. The
 * Field Ids and Card Ids rows each have a checkbox that enables their text field, and clicking the
 * row's label also toggles that checkbox.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanipo;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

/**
 * Node dialog of the "LookupAnIpoNode" node.
 */
class LookupAnIpoNodeDialog extends NodeDialogPane {

    /**
     * Serves as a staging area shared by load and save. Widget values pass through it on their way
     * to and from the stored settings.
     */
    private final LookupAnIpoNodeSettings nodeSettings = new LookupAnIpoNodeSettings();

    private JTextField entityId;

    private JTextField fieldIds;

    private JCheckBox fieldIdsEnabled;

    private JTextField cardIds;

    private JCheckBox cardIdsEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    LookupAnIpoNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // gridy moves down one row after each field, and every row starts again at gridx 0.
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // The label column does not stretch and is right-aligned, so labels sit flush against the
        // middle column.
        c.anchor = GridBagConstraints.EAST;
        final LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so the text field lands in the third column
        // just as it does in rows that have a checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Giving only the input column a weight of 1.0 makes it take all the extra width when the
        // dialog is resized.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.entityId = new JTextField(30);
        panel.add(this.entityId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.fieldIdsEnabled = new JCheckBox();
        this.fieldIdsEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's ActionListener, so updateComponents is called
        // explicitly after the toggle.
        fieldIdsLabel.addActionListener(e -> {
            this.fieldIdsEnabled.setSelected(!this.fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.fieldIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fieldIds = new JTextField(30);
        panel.add(this.fieldIds, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.cardIdsEnabled = new JCheckBox();
        this.cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            this.cardIdsEnabled.setSelected(!this.cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.cardIdsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.cardIds = new JTextField(30);
        panel.add(this.cardIds, c);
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
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the mapper objects themselves. setSelectedItem in loadSettingsFrom
        // therefore has to be given an entry from the same MAPPERS array.
        this.resultFormat = new JComboBox<>(LookupAnIpoNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Disabling a field only greys it out. Its text stays and is still saved, together with the
     * unchecked flag.
     */
    private void updateComponents() {

        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.entityId(this.entityId.getText());
        nodeSettings.fieldIds(this.fieldIds.getText());
        nodeSettings.fieldIdsEnabled(this.fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(this.cardIds.getText());
        nodeSettings.cardIdsEnabled(this.cardIdsEnabled.isSelected());
        // The combo box stores the mapper object, but only its identifier string goes into the
        // settings.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // If validation fails, the InvalidSettingsException leaves this method before the next
        // line runs, so nothing is written to settings.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        this.entityId.setText(nodeSettings.entityId());
        this.fieldIds.setText(nodeSettings.fieldIds());
        this.fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        this.cardIds.setText(nodeSettings.cardIds());
        this.cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        // Selects the mapper that getResponseMapper finds for the loaded result-format identifier.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The checkboxes were set programmatically, which fires no action events, so the enabled
        // state of the text fields is synced by hand here.
        updateComponents();
    }
}
