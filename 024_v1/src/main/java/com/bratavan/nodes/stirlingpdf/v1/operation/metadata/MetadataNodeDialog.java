/*
 * Builds the configuration dialog for a PDF metadata node and moves values between its Swing
 * widgets and a MetadataNodeSettings object. The single "Options" tab is a three-column grid: a
 * clickable label, an enable checkbox, and the value widget. File Input and Result Format have no
 * toggle and get a blank placeholder in the middle column. Ticking a checkbox or clicking its
 * label calls updateComponents, which enables each value widget only while its checkbox is ticked.
 * Saving copies widgets into the settings object, validates and writes it; loading reverses this
 * and then re-syncs enabled states.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.metadata;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class MetadataNodeDialog extends NodeDialogPane {

    /**
     * A single settings object is created with the dialog and reused by every load and save, as
     * the staging area between the widgets and NodeSettings.
     */
    private final MetadataNodeSettings nodeSettings;

    /**
     * Carries the file input value; its getFile and setFile results are passed to and from
     * nodeSettings unchanged.
     */
    private FilePicker fileInput;

    /**
     * Each optional field uses two widgets. Here deleteAll holds the value itself, while
     * deleteAllEnabled only switches that value widget on or off.
     */
    private JCheckBox deleteAll;

    private JCheckBox deleteAllEnabled;

    /**
     * Each text field below is paired with an ...Enabled checkbox. Disabling a field does not
     * clear it, and its text is still copied into nodeSettings on save.
     */
    private JTextField author;

    private JCheckBox authorEnabled;

    private JTextField creationDate;

    private JCheckBox creationDateEnabled;

    private JTextField creator;

    private JCheckBox creatorEnabled;

    private JTextField keywords;

    private JCheckBox keywordsEnabled;

    private JTextField modificationDate;

    private JCheckBox modificationDateEnabled;

    private JTextField producer;

    private JCheckBox producerEnabled;

    private JTextField subject;

    private JCheckBox subjectEnabled;

    private JTextField title;

    private JCheckBox titleEnabled;

    private JTextField trapped;

    private JCheckBox trappedEnabled;

    private JTextField allRequestParams;

    private JCheckBox allRequestParamsEnabled;

    /**
     * Its items are the ResponseMapper objects themselves, not their identifiers. Saving stores
     * only the identifier, and loading selects whatever getResponseMapper returns.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * createOptionsPanel assigns every widget field, so all of them are non-null once the
     * constructor returns and the load and save overrides can use them.
     */
    MetadataNodeDialog() {
        nodeSettings = new MetadataNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds one row per setting, top to bottom. Column 0 holds the label anchored east, column 1
     * holds the enable checkbox or a blank placeholder anchored west, and column 2 holds the value
     * widget with weightx 1, so it takes all extra width.
     */
    private Component createOptionsPanel() {

        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // This one constraints object is reused for every add. Each row must reset gridx, weightx,
        // fill and anchor, because the previous row's value-column settings would otherwise carry
        // over into the next label.
        var gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the picker lands in column 2, like every
        // other value widget.
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        fileInput = new FilePicker();
        panel.add(fileInput, gbc);

        // Starts a new row, restoring the label-column constraints changed by the previous value
        // widget.
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var deleteAllLabel = new LabelButton("Delete All:");
        panel.add(deleteAllLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        deleteAllEnabled = new JCheckBox();
        // Covers direct clicks on the checkbox, which flip it before the listener runs.
        deleteAllEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected does not fire the checkbox's
        // action listeners, so this handler must call updateComponents itself.
        deleteAllLabel.addActionListener(e -> {
            deleteAllEnabled.setSelected(!deleteAllEnabled.isSelected());
            updateComponents();
        });
        panel.add(deleteAllEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // A separate checkbox captioned "true" that holds the delete-all value. Its ticked state
        // is saved whether or not deleteAllEnabled is ticked.
        deleteAll = new JCheckBox("true");
        panel.add(deleteAll, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var authorLabel = new LabelButton("Author:");
        panel.add(authorLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        authorEnabled = new JCheckBox();
        authorEnabled.addActionListener(e -> updateComponents());
        authorLabel.addActionListener(e -> {
            authorEnabled.setSelected(!authorEnabled.isSelected());
            updateComponents();
        });
        panel.add(authorEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The 30 sets the preferred width in columns; horizontal fill still stretches the field
        // across column 2.
        author = new JTextField(30);
        panel.add(author, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var creationDateLabel = new LabelButton("Creation Date:");
        panel.add(creationDateLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        creationDateEnabled = new JCheckBox();
        creationDateEnabled.addActionListener(e -> updateComponents());
        creationDateLabel.addActionListener(e -> {
            creationDateEnabled.setSelected(!creationDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(creationDateEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        creationDate = new JTextField(30);
        panel.add(creationDate, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var creatorLabel = new LabelButton("Creator:");
        panel.add(creatorLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        creatorEnabled = new JCheckBox();
        creatorEnabled.addActionListener(e -> updateComponents());
        creatorLabel.addActionListener(e -> {
            creatorEnabled.setSelected(!creatorEnabled.isSelected());
            updateComponents();
        });
        panel.add(creatorEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        creator = new JTextField(30);
        panel.add(creator, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var keywordsLabel = new LabelButton("Keywords:");
        panel.add(keywordsLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        keywordsEnabled = new JCheckBox();
        keywordsEnabled.addActionListener(e -> updateComponents());
        keywordsLabel.addActionListener(e -> {
            keywordsEnabled.setSelected(!keywordsEnabled.isSelected());
            updateComponents();
        });
        panel.add(keywordsEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        keywords = new JTextField(30);
        panel.add(keywords, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var modificationDateLabel = new LabelButton("Modification Date:");
        panel.add(modificationDateLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        modificationDateEnabled = new JCheckBox();
        modificationDateEnabled.addActionListener(e -> updateComponents());
        modificationDateLabel.addActionListener(e -> {
            modificationDateEnabled.setSelected(!modificationDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(modificationDateEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        modificationDate = new JTextField(30);
        panel.add(modificationDate, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var producerLabel = new LabelButton("Producer:");
        panel.add(producerLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        producerEnabled = new JCheckBox();
        producerEnabled.addActionListener(e -> updateComponents());
        producerLabel.addActionListener(e -> {
            producerEnabled.setSelected(!producerEnabled.isSelected());
            updateComponents();
        });
        panel.add(producerEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        producer = new JTextField(30);
        panel.add(producer, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var subjectLabel = new LabelButton("Subject:");
        panel.add(subjectLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        subjectEnabled = new JCheckBox();
        subjectEnabled.addActionListener(e -> updateComponents());
        subjectLabel.addActionListener(e -> {
            subjectEnabled.setSelected(!subjectEnabled.isSelected());
            updateComponents();
        });
        panel.add(subjectEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        subject = new JTextField(30);
        panel.add(subject, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var titleLabel = new LabelButton("Title:");
        panel.add(titleLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        titleEnabled = new JCheckBox();
        titleEnabled.addActionListener(e -> updateComponents());
        titleLabel.addActionListener(e -> {
            titleEnabled.setSelected(!titleEnabled.isSelected());
            updateComponents();
        });
        panel.add(titleEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        title = new JTextField(30);
        panel.add(title, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var trappedLabel = new LabelButton("Trapped:");
        panel.add(trappedLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        trappedEnabled = new JCheckBox();
        trappedEnabled.addActionListener(e -> updateComponents());
        trappedLabel.addActionListener(e -> {
            trappedEnabled.setSelected(!trappedEnabled.isSelected());
            updateComponents();
        });
        panel.add(trappedEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        trapped = new JTextField(30);
        panel.add(trapped, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        var allRequestParamsLabel = new LabelButton("All Request Params:");
        panel.add(allRequestParamsLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        allRequestParamsEnabled = new JCheckBox();
        allRequestParamsEnabled.addActionListener(e -> updateComponents());
        allRequestParamsLabel.addActionListener(e -> {
            allRequestParamsEnabled.setSelected(!allRequestParamsEnabled.isSelected());
            updateComponents();
        });
        panel.add(allRequestParamsEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        allRequestParams = new JTextField(30);
        panel.add(allRequestParams, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;

        // Result Format has no enable toggle, so, like File Input, it gets an empty placeholder in
        // column 1.
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The combo box lists the MAPPERS entries directly. The custom renderer decides how each
        // mapper is shown, since the items are not strings.
        resultFormat = new JComboBox<>(MetadataNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, gbc);

        gbc.gridy++;

        return panel;
    }

    /**
     * Only enables or disables value widgets and never changes their contents. File Input and
     * Result Format are never touched here, so they stay enabled. Because it reads checkbox state
     * alone, it must run after any code-driven setSelected.
     */
    private void updateComponents() {
        deleteAll.setEnabled(deleteAllEnabled.isSelected());
        author.setEnabled(authorEnabled.isSelected());
        creationDate.setEnabled(creationDateEnabled.isSelected());
        creator.setEnabled(creatorEnabled.isSelected());
        keywords.setEnabled(keywordsEnabled.isSelected());
        modificationDate.setEnabled(modificationDateEnabled.isSelected());
        producer.setEnabled(producerEnabled.isSelected());
        subject.setEnabled(subjectEnabled.isSelected());
        title.setEnabled(titleEnabled.isSelected());
        trapped.setEnabled(trappedEnabled.isSelected());
        allRequestParams.setEnabled(allRequestParamsEnabled.isSelected());


    }

    /**
     * Copies every widget into nodeSettings in value/flag pairs before validating. If validation
     * throws, nothing is written to settings, but nodeSettings already holds the new values.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());

        nodeSettings.deleteAll(deleteAll.isSelected());
        nodeSettings.deleteAllEnabled(deleteAllEnabled.isSelected());

        nodeSettings.author(author.getText());
        nodeSettings.authorEnabled(authorEnabled.isSelected());

        nodeSettings.creationDate(creationDate.getText());
        nodeSettings.creationDateEnabled(creationDateEnabled.isSelected());

        nodeSettings.creator(creator.getText());
        nodeSettings.creatorEnabled(creatorEnabled.isSelected());

        nodeSettings.keywords(keywords.getText());
        nodeSettings.keywordsEnabled(keywordsEnabled.isSelected());

        nodeSettings.modificationDate(modificationDate.getText());
        nodeSettings.modificationDateEnabled(modificationDateEnabled.isSelected());

        nodeSettings.producer(producer.getText());
        nodeSettings.producerEnabled(producerEnabled.isSelected());

        nodeSettings.subject(subject.getText());
        nodeSettings.subjectEnabled(subjectEnabled.isSelected());

        nodeSettings.title(title.getText());
        nodeSettings.titleEnabled(titleEnabled.isSelected());

        nodeSettings.trapped(trapped.getText());
        nodeSettings.trappedEnabled(trappedEnabled.isSelected());

        nodeSettings.allRequestParams(allRequestParams.getText());
        nodeSettings.allRequestParamsEnabled(allRequestParamsEnabled.isSelected());

        // getSelectedItem returns Object, so the cast is needed; only the mapper's identifier
        // string is stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());


        // Validation runs before the write. An InvalidSettingsException ends the method here, so
        // the write below is skipped.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * nodeSettings must be filled first, because every widget below is set from its getters.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());

        deleteAll.setSelected(nodeSettings.deleteAll());
        deleteAllEnabled.setSelected(nodeSettings.deleteAllEnabled());

        author.setText(nodeSettings.author());
        authorEnabled.setSelected(nodeSettings.authorEnabled());

        creationDate.setText(nodeSettings.creationDate());
        creationDateEnabled.setSelected(nodeSettings.creationDateEnabled());

        creator.setText(nodeSettings.creator());
        creatorEnabled.setSelected(nodeSettings.creatorEnabled());

        keywords.setText(nodeSettings.keywords());
        keywordsEnabled.setSelected(nodeSettings.keywordsEnabled());

        modificationDate.setText(nodeSettings.modificationDate());
        modificationDateEnabled.setSelected(nodeSettings.modificationDateEnabled());

        producer.setText(nodeSettings.producer());
        producerEnabled.setSelected(nodeSettings.producerEnabled());

        subject.setText(nodeSettings.subject());
        subjectEnabled.setSelected(nodeSettings.subjectEnabled());

        title.setText(nodeSettings.title());
        titleEnabled.setSelected(nodeSettings.titleEnabled());

        trapped.setText(nodeSettings.trapped());
        trappedEnabled.setSelected(nodeSettings.trappedEnabled());

        allRequestParams.setText(nodeSettings.allRequestParams());
        allRequestParamsEnabled.setSelected(nodeSettings.allRequestParamsEnabled());

        // For a non-editable JComboBox, setSelectedItem selects the object only if an equal item
        // is in the list; otherwise the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        // setText and setSelected done in code fire no action events, so the enabled states must
        // be re-synced here to match the loaded flags.
        updateComponents();
    }
}
