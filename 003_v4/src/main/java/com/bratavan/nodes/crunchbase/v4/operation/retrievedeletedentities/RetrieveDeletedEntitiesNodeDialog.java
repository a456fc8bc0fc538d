/*
 * Builds the Swing dialog for the deleted-entities request and copies values between its widgets
 * and a RetrieveDeletedEntitiesNodeSettings instance. The constructor lays out one Options tab.
 * Each optional value gets a row with a clickable label, an enable checkbox and an input, and
 * updateComponents enables each input to match its checkbox. On save the widgets are written into
 * nodeSettings, validated, then persisted; on load the steps run in reverse, and the enabled
 * states are refreshed last.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentities;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RetrieveDeletedEntitiesNodeDialog extends NodeDialogPane {

    /**
     * Reused as a staging buffer on every save and load.
     */
    private final RetrieveDeletedEntitiesNodeSettings nodeSettings = new RetrieveDeletedEntitiesNodeSettings();

    private JTextField collectionIds;

    private JCheckBox collectionIdsEnabled;

    private JTextField beforeId;

    private JCheckBox beforeIdEnabled;

    private JTextField afterId;

    private JCheckBox afterIdEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JComboBox<String> deletedAtOrder;

    private JCheckBox deletedAtOrderEnabled;

    /**
     * Holds the mapper objects themselves; only each one's identifier string goes into the
     * settings.
     */
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node.
     */
    RetrieveDeletedEntitiesNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is mutated and reused for every cell; GridBagLayout copies
        // constraints on add, so later changes leave placed cells alone. Each row resets gridx,
        // weightx, fill and anchor because the previous row's last cell left them at 2, 1,
        // HORIZONTAL and WEST.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Column 0 holds the right-aligned label, column 1 the checkbox and column 2 the input.
        // Only the input gets weightx 1, so it takes all the extra width.
        c.anchor = GridBagConstraints.EAST;
        final LabelButton collectionIdsLabel = new LabelButton("Collection Ids:");
        panel.add(collectionIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        collectionIdsEnabled = new JCheckBox();
        collectionIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. A programmatic setSelected does not fire the
        // checkbox's ActionListener, so updateComponents is called explicitly.
        collectionIdsLabel.addActionListener(e -> {
            collectionIdsEnabled.setSelected(!collectionIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(collectionIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        collectionIds = new JTextField(30);
        panel.add(collectionIds, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton beforeIdLabel = new LabelButton("Before Id:");
        panel.add(beforeIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeIdEnabled = new JCheckBox();
        beforeIdEnabled.addActionListener(e -> updateComponents());
        beforeIdLabel.addActionListener(e -> {
            beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        beforeId = new JTextField(30);
        panel.add(beforeId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton afterIdLabel = new LabelButton("After Id:");
        panel.add(afterIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterIdEnabled = new JCheckBox();
        afterIdEnabled.addActionListener(e -> updateComponents());
        afterIdLabel.addActionListener(e -> {
            afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        afterId = new JTextField(30);
        panel.add(afterId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner starts at the settings class's default limit, is bounded by its minimum and
        // maximum constants, and steps by 1.
        limit = new JSpinner(new SpinnerNumberModel(RetrieveDeletedEntitiesNodeSettings.LIMIT_DEFAULT_VALUE, RetrieveDeletedEntitiesNodeSettings.LIMIT_MINIMUM_VALUE, RetrieveDeletedEntitiesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton deletedAtOrderLabel = new LabelButton("Deleted at Order:");
        panel.add(deletedAtOrderLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        deletedAtOrderEnabled = new JCheckBox();
        deletedAtOrderEnabled.addActionListener(e -> updateComponents());
        deletedAtOrderLabel.addActionListener(e -> {
            deletedAtOrderEnabled.setSelected(!deletedAtOrderEnabled.isSelected());
            updateComponents();
        });
        panel.add(deletedAtOrderEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A JComboBox is not editable by default, so only the fixed DELETED_AT_ORDER_VALUES can be
        // chosen.
        deletedAtOrder = new JComboBox<>(RetrieveDeletedEntitiesNodeSettings.DELETED_AT_ORDER_VALUES);
        panel.add(deletedAtOrder, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Result format has no enable checkbox; the empty label fills column 1 so the combo lines
        // up in column 2. This label button has no listener.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        resultFormat = new JComboBox<>(RetrieveDeletedEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes; disabled inputs keep their contents, which are still saved.
     */
    private void updateComponents() {
        collectionIds.setEnabled(collectionIdsEnabled.isSelected());
        beforeId.setEnabled(beforeIdEnabled.isSelected());
        afterId.setEnabled(afterIdEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        deletedAtOrder.setEnabled(deletedAtOrderEnabled.isSelected());
    }

    /**
     * Validation runs before anything is written, so an invalid configuration throws
     * InvalidSettingsException and leaves settings untouched. The casts rely on the spinner
     * holding Integer values and the combos holding String and ResponseMapper items.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.collectionIds(collectionIds.getText());
        nodeSettings.collectionIdsEnabled(collectionIdsEnabled.isSelected());
        nodeSettings.beforeId(beforeId.getText());
        nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
        nodeSettings.afterId(afterId.getText());
        nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.deletedAtOrder((String) deletedAtOrder.getSelectedItem());
        nodeSettings.deletedAtOrderEnabled(deletedAtOrderEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Values pass through nodeSettings first, which supplies defaults for missing keys, before
     * reaching the widgets.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        collectionIds.setText(nodeSettings.collectionIds());
        collectionIdsEnabled.setSelected(nodeSettings.collectionIdsEnabled());
        beforeId.setText(nodeSettings.beforeId());
        beforeIdEnabled.setSelected(nodeSettings.beforeIdEnabled());
        afterId.setText(nodeSettings.afterId());
        afterIdEnabled.setSelected(nodeSettings.afterIdEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        // A non-null value that is not in the list leaves the current selection unchanged.
        deletedAtOrder.setSelectedItem(nodeSettings.deletedAtOrder());
        deletedAtOrderEnabled.setSelected(nodeSettings.deletedAtOrderEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above fires no ActionListener, so without this the inputs'
        // enabled state would stay as it was before loading.
        updateComponents();
    }
}
