/*
 * Builds the settings dialog for looking up one ownership record: a single Options tab where the
 * user enters an entity id, optional field ids and card ids (each with a checkbox that turns it
 * on), and picks a result format from LookupAnOwnershipNodeSettings.MAPPERS. loadSettingsFrom
 * copies the stored settings into the widgets and then syncs the enabled state of the text fields.
 * saveSettingsTo copies the widgets back into a private settings object and validates it before
 * writing, so a missing entity id stops the dialog from applying.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanownership;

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

class LookupAnOwnershipNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own settings object, separate from the model's; it is only a staging area
     * between the widgets and the NodeSettings passed in on load and save.
     */
    private final LookupAnOwnershipNodeSettings nodeSettings = new LookupAnOwnershipNodeSettings();
    private JTextField entityId;
    private JTextField fieldIds;
    private JCheckBox fieldIdsEnabled;
    private JTextField cardIds;
    private JCheckBox cardIdsEnabled;
    private JComboBox<ResponseMapper> resultFormat;


    LookupAnOwnershipNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the widgets out as a grid with three columns per row: a right-aligned label, then a
     * checkbox or an empty placeholder, then an input that takes all spare width (weightx 1,
     * horizontal fill).
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);


        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label fills the checkbox column so that the entity id field lines up with the
        // optional rows below.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);



        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldIdsEnabled = new JCheckBox();
        // Clicking the checkbox itself fires an action event, which re-enables or disables the
        // matching text field.
        fieldIdsEnabled.addActionListener(e -> updateComponents());
        fieldIdsLabel.addActionListener(e -> {
            // Setting the checkbox from code does not fire its action listeners in Swing, so
            // updateComponents has to be called directly after the toggle.
            fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fieldIds = new JTextField(30);
        // The field text is saved even while disabled; only the enabled flag decides whether the
        // model sends it.
        panel.add(fieldIds, c);



        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardIdsEnabled = new JCheckBox();
        cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardIds = new JTextField(30);
        panel.add(cardIds, c);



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
        // The choices are exactly the MAPPERS array in its order, shown through ResponseMapper's
        // own renderer.
        resultFormat = new JComboBox<>(LookupAnOwnershipNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Text fields follow their checkboxes; it must run after any change to a checkbox, including
     * after settings are loaded.
     */
    private void updateComponents() {
        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());
    }

    /**
     * Fills nodeSettings from the widgets and then validates, so an empty entity id throws
     * InvalidSettingsException before anything is written.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.entityId(entityId.getText());
        nodeSettings.fieldIds(fieldIds.getText());
        nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(cardIds.getText());
        nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
        // The combo box is built from MAPPERS and is not editable, so the selected item is always
        // a ResponseMapper; its identifier is what gets stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in LookupAnOwnershipNodeSettings, so a freshly
        // created node shows empty fields and unchecked boxes.
        nodeSettings.loadSettingsFrom(settings);

        entityId.setText(nodeSettings.entityId());
        fieldIds.setText(nodeSettings.fieldIds());
        fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        cardIds.setText(nodeSettings.cardIds());
        cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        // Called last so that the text fields take their enabled state from the checkboxes that
        // were just loaded.
        updateComponents();
    }
}
